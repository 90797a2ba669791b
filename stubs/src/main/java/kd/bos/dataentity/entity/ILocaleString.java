// Stand-in for the host platform: a text held per language.
package kd.bos.dataentity.entity;

public interface ILocaleString {
    String getLocaleValue();
}
