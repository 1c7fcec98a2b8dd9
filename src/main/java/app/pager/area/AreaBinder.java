package app.pager.area;

import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.cell.CellType;
import app.galrero.areas.GalreRoAreasFragment;
import app.pager.EntryGroupList;
import app.pager.RecyclerPageAdapter;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.GalreRoManager;
import com.fenvotor.android.controller.activity.CCSelectorActivity;
import com.fenvotor.android.obfuscation.viewholders.ViewHolder_GalreRoPage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills the list of one page of the edge analytic screen. Page 0 lists the analytic's own
 * fields; page n (n &gt; 0) lists the fields of zone n-1 of the analytic's area. Each field gets the
 * cell for its kind: a button, a slider for a range, a selector for the list kinds, a toggle for a
 * checkbox. The area itself and hidden fields get no row.
 */
public class AreaBinder extends RecyclerPageAdapter {

    public static final CellType buttonCell = new CellType(ViewHolder_GalreRoPage.GalreRoPageView_Cell_Button.class, R.layout.edge_analytic_page_cell_button);
    public static final CellType sliderCell = new CellType(ViewHolder_GalreRoPage.GalreRoPageView_Cell_Slider.class, R.layout.edge_analytic_page_cell_slider);
    public static final CellType selectorCell = new CellType(ViewHolder_GalreRoPage.GalreRoPageView_Cell_Selector.class, R.layout.edge_analytic_page_cell_selector);
    public static final CellType toggleCell = new CellType(ViewHolder_GalreRoPage.GalreRoPageView_Cell_Toggle.class, R.layout.edge_analytic_page_cell_toggle);

    public final WeakReference<GalreRoAreasFragment> listener;
    public final GalreRoManager.GalreRoField parentField;
    public final int pageIndex;

    public AreaBinder(RecyclerView listView, WeakReference<GalreRoAreasFragment> listener, GalreRoManager.FilterData data, int index) {
        super(listView, buttonCell, sliderCell, selectorCell, toggleCell);
        this.listener = listener;

        List<GalreRoManager.GalreRoField> fields;
        if (index > 0) {
            GalreRoManager.GalreRoField_Area area = (GalreRoManager.GalreRoField_Area) data.findField(GalreRoManager.FieldKind.AREA);
            this.parentField = area;
            this.pageIndex = index - 1;
            fields = area != null ? area.getZoneFields(this.pageIndex) : new ArrayList<GalreRoManager.GalreRoField>();
        } else {
            this.parentField = null;
            this.pageIndex = 0;
            fields = data.getFields();
        }

        FieldSection section = new FieldSection(this);
        for (GalreRoManager.GalreRoField field : fields) {
            if (cellFor(field) != null) {
                section.addEntry(field);
            }
        }
        EntryGroupList sections = new EntryGroupList();
        sections.add(new SectionWrapper(section));
        reloadSections(sections);
    }

    /** The cell a field is shown in, or null for the kinds that get no row. */
    public static CellType cellFor(GalreRoManager.GalreRoField field) {
        switch (field.getKind()) {
            case BUTTON:
                return buttonCell;
            case RANGE:
                return sliderCell;
            case LIST:
            case LIST_MULTI_SELECT:
            case ORDERED_LIST:
                return selectorCell;
            case CHECKBOX:
                return toggleCell;
            default:
                return null;
        }
    }

    /**
     * The page's one section: a row per field, bound with the page's parent field, zone index and
     * fragment.
     */
    public static class FieldSection extends RecyclerPageAdapter.TitledSection {

        public FieldSection(AreaBinder binder) {
            super(binder, null);
        }

        @Override
        public RecyclerPageAdapter.BaseSection makeCopy() {
            return new FieldSection((AreaBinder) this.weakReferenceAdapter.get());
        }

        @Override
        public CellType getCustomViewTypeAtPosition(int position) {
            return cellFor((GalreRoManager.GalreRoField) this.entries.get(position));
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindItemViewHolder(holder, position);
            AreaBinder binder = (AreaBinder) this.weakReferenceAdapter.get();
            if (binder != null) {
                GalreRoManager.GalreRoField field = (GalreRoManager.GalreRoField) this.entries.get(position);
                ((ViewHolder_GalreRoPage.GalreRoPageView_Cell) holder).setup(field, binder.parentField, binder.pageIndex, binder.listener);
            }
        }
    }

    /**
     * One choice of a list field, as the selector screen shows it: the option, whether it is
     * chosen, and where the choices are written back (the list field of the analytic, under the
     * page's area and zone).
     */
    public static class ChooserEntry extends CCSelectorActivity.Item {

        /** The option. */
        public final GalreRoManager.GalreRoField field;

        /** The list field whose value the choices make up. */
        public final GalreRoManager.GalreRoField analytic;

        /** The area the list field sits under on a zone page, null on the analytic's page. */
        public final GalreRoManager.GalreRoField targetField;

        /** The zone index the value is written to. */
        public final int valueType;

        public ChooserEntry(boolean selected, GalreRoManager.GalreRoField field, GalreRoManager.GalreRoField analytic, GalreRoManager.GalreRoField targetField, int valueType) {
            super(selected);
            this.field = field;
            this.analytic = analytic;
            this.targetField = targetField;
            this.valueType = valueType;
        }

        /** Whether the option is chosen, as the selector left it. */
        public boolean getValue() {
            return this.selected;
        }

        @Override
        public String getTitle() {
            return this.field.getLabel();
        }
    }
}
