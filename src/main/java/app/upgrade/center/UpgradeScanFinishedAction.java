package app.upgrade.center;

/**
 * Posted to the main thread when the last camera type's scan has ended: tells each live upgrade
 * listener that the list is complete.
 */
public class UpgradeScanFinishedAction implements Runnable {
    public final UpgradeCenterManager manager;

    public UpgradeScanFinishedAction(UpgradeCenterManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.listeners.forEachLive(new UpgradeDismissAction(manager));
    }
}
