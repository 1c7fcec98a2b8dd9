/*
 * Builds a fixed list of about rows in a RecyclerView. The constructor groups AboutItem entries
 * into titled sections, and each section binds its rows and picks their layout. Link rows get
 * click listeners that start system intents for a mail client, a web page or the app's store
 * listing. The version row only shows text. Sections are found or created by title, and the
 * finished list is handed to reloadSections once, during construction.
 */
package app.about;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.pager.EntryGroup;
import app.pager.EntryGroupList;
import app.pager.RecyclerPageAdapter;
import app.view.ids.LayoutRes;
import app.view.ids.StringRes;
import app.camera.config.CameraSessionController;
import app.cell.CellType;

import com.fenvotor.android.obfuscation.viewholders.ViewHolder_AboutScreen;

public class AboutScreenAdapter extends RecyclerPageAdapter {
    /**
     * Layout for the tappable rows (terms, contact and rate). Both cell types share one view
     * holder class and differ only in their layout resource.
     */
    public static CellType linkCellType    = new CellType(ViewHolder_AboutScreen.ViewHolder_AboutScreenCell.class, LayoutRes.about_screen_link_cell);
    /**
     * Layout for the version row, and also the starting value in getCustomViewTypeAtPosition.
     */
    public static CellType regularCellType = new CellType(ViewHolder_AboutScreen.ViewHolder_AboutScreenCell.class, LayoutRes.about_screen_regular_cell);

    /**
     * Each section's entries are these values, and binding and view-type selection cast the
     * entries back to this type.
     */
    public enum AboutItem {
        TERMS, CONTACT, RATE, VERSION
    }

    public AboutScreenAdapter(RecyclerView recyclerView)
    {
        super(recyclerView, linkCellType, regularCellType);

        final AboutScreenAdapter adapter = this;

        EntryGroupList sectionList = new EntryGroupList();
        // The list starts empty, so each lookup here creates a new section and appends it. The
        // order in which entries are added sets the row order: terms, contact, then rate.
        AboutSection section = findOrCreateSection("About.Section.Links", sectionList, adapter);
        section.addEntry(AboutItem.TERMS);
        section.addEntry(AboutItem.CONTACT);
        // The rate row is added only when the current user is not a free user, so the links
        // section has either two or three rows.
        if (!CameraSessionController.instance.user.getUser().isFreeUser()) {
            section.addEntry(AboutItem.RATE);
        }

        section = findOrCreateSection("About.Section.Version", sectionList, adapter);
        section.addEntry(AboutItem.VERSION);

        reloadSections(sectionList);
    }

    /**
     * Does a linear search for a wrapped AboutSection whose title equals the given title, skipping
     * entries of any other kind. If titles are duplicated, the first match wins. If nothing
     * matches, a new section is appended to the end of the list, so later calls with the same
     * title add to that same section.
     */
    public final AboutSection findOrCreateSection(String title, EntryGroupList sectionList, AboutScreenAdapter adapter) {
        AboutSection currentSection = null;

        for (EntryGroup entry : sectionList) {
            if (entry instanceof SectionWrapper) {
                BaseSection wrapper = ((SectionWrapper)entry).section;
                if (wrapper instanceof AboutSection) {
                    AboutSection section = (AboutSection)wrapper;
                    if (section.title.equals(title)) {
                        currentSection = section;
                        break;
                    }
                }
            }
        }

        if (currentSection == null) {
            currentSection = new AboutSection(adapter, title);
            sectionList.add(new SectionWrapper(currentSection));
        }

        return currentSection;
    }

    public static class AboutSection extends TitledSection {
        public AboutSection(RecyclerPageAdapter adapter, String title) {
            super(adapter, title);
        }
        @Override
        public BaseSection makeCopy() {
            // The copy is bound to the adapter from the weak reference and gets the same title. No
            // entries are passed to it.
            BaseSection newObject = new AboutSection(weakReferenceAdapter.get(), title);
            return newObject;
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindItemViewHolder(holder, position);

            AboutItem item = (AboutItem) entries.get(position);
            // Captured so the rate row's listener can pass it to openAppStore.
            final AboutScreenAdapter adapter = (AboutScreenAdapter) weakReferenceAdapter.get();
            final ViewHolder_AboutScreen.ViewHolder_AboutScreenCell cell = (ViewHolder_AboutScreen.ViewHolder_AboutScreenCell) holder;

            switch( item ) {
                case CONTACT:
                    cell.title.setText(getContext().getResources().getString( StringRes.label_support_email ));
                    // Listeners are set on every bind because a recycled holder may still carry
                    // the listener of the row it showed before.
                    cell.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view)
                        {
                            String email;
                            String appName = getContext().getString(StringRes.app_name);
                            // The address depends on the app name resource. One specific name
                            // reads the address from a string resource, and any other name takes
                            // it from the current user, which may give null.
                            if (appName.equals("Contoso Vision")) {
                                email = getContext().getString(StringRes.support_email);
                            }
                            else {
                                email = CameraSessionController.instance.user.getUser().getSupportEmail();
                            }
                            if (email != null) {
                                Intent sendMail = new Intent(Intent.ACTION_VIEW);
                                // A mailto URI sent with ACTION_VIEW lets an installed mail client
                                // open a draft to that address. If no mail client handles it, the
                                // catch shows a toast instead.
                                sendMail.setData(Uri.parse("mailto:"+email));
                                try {
                                    getContext().startActivity(sendMail);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(getContext(), "No email app available", Toast.LENGTH_LONG).show();
                                }
                            }
                            else {
                                Toast.makeText(getContext(), "No support email provided", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    break;
                case TERMS:
                    cell.title.setText(getContext().getResources().getString( StringRes.label_terms_of_use ));
                    cell.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view)
                        {
                            // The terms URI comes from a string resource and opens in whichever
                            // app handles it.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getContext().getResources().getString(StringRes.user_registration_terms_of_use)));
                            getContext().startActivity(browserIntent);

                        }
                    });
                    break;
                case RATE:
                    cell.title.setText(getContext().getResources().getString( StringRes.label_rate_us ));
                    cell.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view)
                        {
                            AboutScreenAdapter.openAppStore(adapter, getContext());
                        }
                    });
                    break;
                case VERSION: cell.title.setText("3.7.1.3");
                    break;
                default:
                    break;
            }
        }

        @Override
        public CellType getCustomViewTypeAtPosition(int position) {
            // Starts as the regular layout, so only the three link items are switched away from
            // it.
            CellType viewType = regularCellType;
            AboutItem item = (AboutItem) entries.get(position);
            switch( item ) {
                case TERMS:
                case CONTACT:
                case RATE:
                    viewType = linkCellType;
                    break;
                case VERSION:
                    break;
            }

            return viewType;
        }
    }

    /**
     * Both URIs are built from the context's package name, so either one leads to the same
     * listing.
     */
    public static void openAppStore(AboutScreenAdapter adapter, Context context)
    {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = AppUtils.createViewIntent(uri);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // unable to go to market, go to play store
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }
}
