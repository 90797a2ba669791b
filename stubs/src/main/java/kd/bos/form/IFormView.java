// Stand-in for the host platform: what a plug-in may ask of its form.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    Control getRootControl();

    <T extends Control> T getControl(String key);

    void showTipNotification(String message);

    void showTipNotification(String message, Integer duration);

    void returnDataToParent(Object data);

    void close();

    IFormView getParentView();

    void showForm(FormShowParameter parameter);

    void setVisible(Boolean visible, String... keys);

    String getEntityId();

    IPageCache getPageCache();
}
