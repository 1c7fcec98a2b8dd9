/*
 * Mirrors the generated colour resource ids, one field per colour, named exactly as the resource
 * so a search for either name finds both. Every value is an id, not a colour: resolve it with
 * Resources or ContextCompat getColor before any arithmetic on it.
 */
package app.view.ids;

import app.R;

/** Colour resource ids. */
public final class ColorRes {

    /**
     * The three app_menu_text_tint_color fields are separate resources; switching between them
     * means resolving each id on its own.
     */
    public final static int app_menu_text_tint_color = R.color.app_menu_text_tint_color;
    public final static int app_menu_text_tint_color_disabled = R.color.app_menu_text_tint_color_disabled;
    public final static int app_menu_text_tint_color_selected = R.color.app_menu_text_tint_color_selected;
    /**
     * A resolved theme colour can be fed to ColorUtils.darkenColor or lightenColor; passing the
     * raw id instead would shade an unrelated number.
     */
    public final static int app_theme_color = R.color.app_theme_color;
    public final static int app_theme_footer_color = R.color.app_theme_footer_color;
    public final static int cameras_grid_view_item_background_color = R.color.cameras_grid_view_item_background_color;
    public final static int global_motion_off_state_color = R.color.global_motion_off_state_color;
    public final static int hintcolor = R.color.hintcolor;
    public final static int main_app_background_color = R.color.main_app_background_color;
    /**
     * Button text and table view colours below are grouped by their name prefixes; this class
     * holds nothing that ties them to any view state.
     */
    public final static int main_app_button_color_normal = R.color.main_app_button_color_normal;
    public final static int main_app_button_text_color_normal = R.color.main_app_button_text_color_normal;
    public final static int main_app_dropdown_text_disabled = R.color.main_app_dropdown_text_disabled;
    public final static int main_app_dropdown_text_enabled = R.color.main_app_dropdown_text_enabled;
    public final static int main_app_dropdown_text_selected = R.color.main_app_dropdown_text_selected;
    public final static int main_app_table_view_button_text_color_disabled = R.color.main_app_table_view_button_text_color_disabled;
    public final static int main_app_table_view_button_text_color_highlighted = R.color.main_app_table_view_button_text_color_highlighted;
    public final static int main_app_table_view_button_text_color_normal = R.color.main_app_table_view_button_text_color_normal;
    public final static int main_app_table_view_button_text_color_on = R.color.main_app_table_view_button_text_color_on;
    public final static int main_app_table_view_button_text_color_selected = R.color.main_app_table_view_button_text_color_selected;
    /**
     * Cell text colours are read one by one; this class sets no default, so each caller picks
     * which id to resolve.
     */
    public final static int main_app_table_view_cell_disabled_text_color = R.color.main_app_table_view_cell_disabled_text_color;
    public final static int main_app_table_view_cell_text_color = R.color.main_app_table_view_cell_text_color;
    public final static int main_app_table_view_cell_title_text_color = R.color.main_app_table_view_cell_title_text_color;
    public final static int main_app_text_color = R.color.main_app_text_color;
    public final static int main_app_text_field_text_color = R.color.main_app_text_field_text_color;
    /**
     * The timeline colours are kept together here by name only; their values live in the colour
     * resources.
     */
    public final static int main_app_timeline_cameras_media_color = R.color.main_app_timeline_cameras_media_color;
    public final static int main_app_timeline_center_indicator_color = R.color.main_app_timeline_center_indicator_color;
    public final static int main_app_timeline_cr_media_color = R.color.main_app_timeline_cr_media_color;
    public final static int main_app_timeline_loaded_area_color = R.color.main_app_timeline_loaded_area_color;
    public final static int main_app_timeline_media_color = R.color.main_app_timeline_media_color;
    public final static int main_app_timeline_media_playing_color = R.color.main_app_timeline_media_playing_color;
    public final static int main_app_timeline_time_indicator_text_color = R.color.main_app_timeline_time_indicator_text_color;
    /**
     * The four md_area colours are distinct ids; a fill made from one through ColorUtils.fillColor
     * scales its alpha, while darkenColor keeps the alpha unchanged.
     */
    public final static int md_area_blue = R.color.md_area_blue;
    public final static int md_area_green = R.color.md_area_green;
    public final static int md_area_red = R.color.md_area_red;
    public final static int md_area_yellow = R.color.md_area_yellow;
    /**
     * Navigation and notification colours follow; each is resolved through the current theme's
     * resources when read.
     */
    public final static int navigation_bar_background_color = R.color.navigation_bar_background_color;
    public final static int navigation_bar_icon_tint_color_normal = R.color.navigation_bar_icon_tint_color_normal;
    public final static int navigation_bar_text_tint_color = R.color.navigation_bar_text_tint_color;
    public final static int notification_background_color = R.color.notification_background_color;
}
