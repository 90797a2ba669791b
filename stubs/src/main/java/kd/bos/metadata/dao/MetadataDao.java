// Stand-in for the host platform: metadata look-up; a form's id is its number here.
package kd.bos.metadata.dao;

import kd.bos.metadata.form.FormMetadata;

public class MetadataDao {
    public static String getIdByNumber(String number, MetaCategory category) {
        return number;
    }

    public static Object readRuntimeMeta(String id, MetaCategory category) {
        return FormMetadata.load(id);
    }
}
