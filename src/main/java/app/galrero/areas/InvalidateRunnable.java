/*
 * Refreshes a GalreRoAreasFragment's page adapter and areas overlay. Each is read when run
 * executes and skipped if it is null at that moment.
 */
package app.galrero.areas;

public class InvalidateRunnable
    implements Runnable
{
    public final GalreRoAreasFragment owner;

    public InvalidateRunnable(GalreRoAreasFragment fragment)
    {
        super();

        this.owner = fragment;
    }

    @Override
    public void run()
    {
        if(this.owner.pageAdapter != null) {
            // Rebinds every page, since notifyDataSetChanged marks the whole data set as changed.
            this.owner.pageAdapter.notifyDataSetChanged();
        }
        if(this.owner.areasOverlay != null) {
            this.owner.areasOverlay.invalidate();
        }
    }
}
