/*
 * Callbacks for one item edit in a settings section: started, changed, committed, or cancelled,
 * which carries no item.
 */
package app.cache.model;

public interface ItemListener
{
    void onItemStarted(SettingsListAdapter section, ValueRecord item);
    void onItemChanged(SettingsListAdapter section, ValueRecord item);
    void onItemCommitted(SettingsListAdapter section, ValueRecord item);
    void onItemCancelled(SettingsListAdapter section);
}
