// Stand-in for the host platform: a property (field) of a form or entity.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();
}
