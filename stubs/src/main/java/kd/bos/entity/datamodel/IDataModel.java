// Stand-in for the host platform: a form's data: header fields and the entry entryentity.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {
    Object getValue(String name);

    Object getValue(String name, int row);

    void setValue(String name, Object value);

    void setValue(String name, Object value, int row);

    DynamicObjectCollection getEntryEntity(String entryName);

    int createNewEntryRow(String entryName);

    void setDataChanged(boolean changed);
}
