/*
 * Builds the list for one motion-area region as a single headerless section. The constructor adds
 * the ACTIVE_ROW string as the first entry, then every "slider" or "slider_discrete" CameraField
 * of the region's sections, and passes the section to reloadSections. When a cell is bound,
 * FieldSection chooses its cell type and attaches listeners. The button and slider listeners write
 * straight into region.values and then call regionChanged. The fragment and the adapter are both
 * reached through weak references, so once either is gone, binding and change forwarding do
 * nothing.
 */
package app.pager.regions;

import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.camera.mdareas.MDAreasFragment;
import app.cell.CellType;
import app.pager.EntryGroupList;
import app.pager.RecyclerPageAdapter;
import app.util.WeakArrayList;

import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.Section;
import com.fenvotor.android.obfuscation.viewholders.ViewHolder_MDAreasPage;

import java.lang.ref.WeakReference;

/**
 * Fills the list of one motion area page: a button that turns the area on or off, then a slider
 * for each slider field of the area's sections, bound to the area's values. Changes go through
 * the fragment's copyRegionSettings, which redraws the areas.
 */
public class RegionFieldAdapter extends RecyclerPageAdapter {

    /**
     * These two cell types are registered with the base adapter in the constructor, and
     * getCustomViewTypeAtPosition returns one of them for each row.
     */
    public static final CellType buttonCell = new CellType(ViewHolder_MDAreasPage.ViewHolder_MDAreasPageCell_Button.class, R.layout.md_areas_page_cell_button);
    public static final CellType sliderCell = new CellType(ViewHolder_MDAreasPage.ViewHolder_MDAreasPageCell_Slider.class, R.layout.md_areas_page_cell_slider);

    /** The entry of the on/off row. */
    public static final String ACTIVE_ROW = "REGION_ACTIVE";

    public final MDAreasFragment.Region region;
    /**
     * Held weakly so that a closed fragment is not kept alive by its list; regionChanged drops the
     * change when get() returns null.
     */
    public final WeakReference<MDAreasFragment> fragment;

    public RegionFieldAdapter(RecyclerView listView, MDAreasFragment.Region region, MDAreasFragment fragment) {
        super(listView, buttonCell, sliderCell);
        this.region = region;
        this.fragment = new WeakReference<>(fragment);

        // The ACTIVE_ROW string and the CameraField objects share one entry list.
        // getCustomViewTypeAtPosition tells them apart only by equality with ACTIVE_ROW, so every
        // other entry gets a slider cell and is cast to CameraField when bound.
        final FieldSection section = new FieldSection(this);
        section.addEntry(ACTIVE_ROW);
        region.fieldList.forEachLive(new WeakArrayList.IndexedPredicate() {
            @Override
            public boolean test(Object item, int index) {
                // Each live item is cast to Section, so the region's field list must hold only
                // Section objects.
                for (CameraField field : ((Section) item).getFields()) {
                    // Fields of any other type get no row. For example, a section with a "slider",
                    // a "toggle" and a "slider_discrete" field adds two rows.
                    if ("slider".equals(field.getType()) || "slider_discrete".equals(field.getType())) {
                        section.addEntry(field);
                    }
                }
                return false;
            }
        });
        EntryGroupList sections = new EntryGroupList();
        sections.add(new SectionWrapper(section));
        reloadSections(sections);
    }

    /** Hands a change of the area to the fragment, which copies shared keys and redraws. */
    public void regionChanged() {
        MDAreasFragment host = fragment.get();
        if (host != null) {
            host.copyRegionSettings(region);
        }
    }

    public static class FieldSection extends RecyclerPageAdapter.TitledSection {

        public FieldSection(RegionFieldAdapter adapter) {
            super(adapter, null);
        }

        @Override
        public RecyclerPageAdapter.BaseSection makeCopy() {
            // The copy is bound to the same adapter. If that adapter has already been collected,
            // the copy is built with null.
            return new FieldSection((RegionFieldAdapter) this.weakReferenceAdapter.get());
        }

        @Override
        public boolean shouldShowHeader() {
            return false;
        }

        @Override
        public CellType getCustomViewTypeAtPosition(int position) {
            return ACTIVE_ROW.equals(this.entries.get(position)) ? buttonCell : sliderCell;
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindItemViewHolder(holder, position);
            final RegionFieldAdapter adapter = (RegionFieldAdapter) this.weakReferenceAdapter.get();
            // Once the adapter is gone, the cell keeps only what the base class bound.
            if (adapter == null) {
                return;
            }
            final MDAreasFragment.Region region = adapter.region;
            Object entry = this.entries.get(position);
            if (holder instanceof ViewHolder_MDAreasPage.ViewHolder_MDAreasPageCell_Button) {
                final android.widget.Button button = ((ViewHolder_MDAreasPage.ViewHolder_MDAreasPageCell_Button) holder).button;
                button.setText(region.isActive() ? R.string.md_area_region_on : R.string.md_area_region_off);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is stored as the text "true" or "false" under the ACTIVE_ROW
                        // key, and the label is then read back through region.isActive rather than
                        // from the written text.
                        region.values.put(ACTIVE_ROW, region.isActive() ? "false" : "true");
                        button.setText(region.isActive() ? R.string.md_area_region_on : R.string.md_area_region_off);
                        // Called only after values holds the new state, so the fragment copies the
                        // updated region.
                        adapter.regionChanged();
                    }
                });
            } else if (holder instanceof ViewHolder_MDAreasPage.ViewHolder_MDAreasPageCell_Slider) {
                final ViewHolder_MDAreasPage.ViewHolder_MDAreasPageCell_Slider cell = (ViewHolder_MDAreasPage.ViewHolder_MDAreasPageCell_Slider) holder;
                final CameraField field = (CameraField) entry;
                cell.title.setFieldLabel(field.getName(), field.getIdentifier());
                // Cleared first so that, while bindField moves a recycled slider, the listener
                // left from the field this cell showed before does not run.
                cell.slider.setOnSeekBarChangeListener(null);
                // Values are keyed by field name. A missing value reaches bindField as null; any
                // other value is passed as its toString.
                Object value = region.values.get(field.getName());
                cell.slider.bindField(field, value == null ? null : value.toString());
                cell.sliderValue.setText(cell.slider.getDisplayValue());
                cell.slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The label follows every progress step during a drag, but the value is
                        // stored only when the touch ends.
                        cell.sliderValue.setText(cell.slider.getDisplayValue());
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The stored value is the slider's display text, not the raw progress.
                        // Each drag leads to a single regionChanged call.
                        region.values.put(field.getName(), cell.slider.getDisplayValue());
                        adapter.regionChanged();
                    }
                });
            }
        }
    }
}
