// Stand-in for the host platform: entry rows are about to be deleted; a plug-in may cancel it.
package kd.bos.entity.datamodel.events;

public class BeforeDeleteRowEventArgs {
    private final int[] rowIndexs;
    private boolean cancel;

    public BeforeDeleteRowEventArgs(int[] rowIndexs) {
        this.rowIndexs = rowIndexs;
    }

    public int[] getRowIndexs() {
        return rowIndexs;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
