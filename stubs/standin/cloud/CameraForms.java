// Stand-in for the cloud service (not to be had here): the XML catalogues it serves, in the
// format the app's parsers read: supported.xml (<supported><isSupported name alt value version
// type platform/>...) for the add, edit and analytics catalogues, made from the files each holds,
// and the files themselves: a camera type's add-camera steps and settings sections
// (com.fenvotor.android.model.camera.field.CameraType) and an analytics definition. Other areas
// may put files of their own with CloudServer.xmlForm.
package standin.cloud;

import java.nio.charset.StandardCharsets;
import java.util.Map;

final class CameraForms {
    /** Camera types: the camera_type value, the file, the user data key that offers it. */
    static final String[][] TYPES = {
            {"HIKVISION", "Hikvision", "hikvision.xml", "hikvision_supported"},
            {"AMCREST", "Amcrest", "amcrest.xml", "amcrest_supported"},
            {"ONVIF", "ONVIF", "onvif.xml", "onvif_supported"},
    };

    private CameraForms() {
    }

    static void register(CloudServer cloud) {
        for (String[] type : TYPES) {
            String xml = cameraType(type[0], type[1]);
            cloud.xmlForm("add", type[2], type[3], type[0], xml);
            cloud.xmlForm("edit", type[2], type[3], type[0], xml);
        }
        cloud.xmlForm("analytics", "motion.xml", "motion_analytics_supported", "motion", analytics("Motion", "motion"));
        cloud.xmlForm("analytics", "line.xml", "line_analytics_supported", "line", analytics("Line crossing", "line"));
        cloud.route("/api/v1/xml/{}/{}", request -> file(cloud, request));
    }

    /** GET xml/CATALOGUE/FILE: supported.xml made from the catalogue, or one of its files. */
    private static CloudServer.Reply file(CloudServer cloud, CloudServer.Request request) {
        Map<String, CloudServer.XmlForm> files = cloud.xmlForms.get(request.id(0));
        if (files == null || !"GET".equals(request.method)) {
            return null;
        }
        String text;
        if ("supported.xml".equals(request.id(1))) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<supported>\n");
            for (Map.Entry<String, CloudServer.XmlForm> file : files.entrySet()) {
                CloudServer.XmlForm form = file.getValue();
                xml.append("  <isSupported name=\"").append(form.supportedName).append("\" alt=\"")
                        .append(form.type.toLowerCase(java.util.Locale.ROOT)).append("\" value=\"")
                        .append(file.getKey()).append("\" version=\"").append(form.version)
                        .append("\" type=\"").append(form.type).append("\" platform=\"mobile\"/>\n");
            }
            text = xml.append("</supported>\n").toString();
        } else {
            CloudServer.XmlForm form = files.get(request.id(1));
            if (form == null) {
                return new CloudServer.Reply(404, null);
            }
            text = form.content;
        }
        return new CloudServer.Reply(200, text.getBytes(StandardCharsets.UTF_8), "text/xml");
    }

    /**
     * A camera type's form: two add steps (details, then the add button) and its settings: the
     * fields, then the sections that open screens of their own (motion areas or, on AMCREST, edge
     * analytics; edge storage; add-ons), each listed under the heading its section attribute names.
     */
    static String cameraType(String value, String identifier) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<camera_type value=\"" + value + "\" name=\"" + value
                + "\" identifier=\"" + identifier + "\">\n"
                + "  <step value=\"1\" type=\"camera_details\" platform=\"mobile\" optional=\"false\" allow_previous=\"false\">\n"
                + "    <field name=\"camera_name\" type=\"text\" identifier=\"Camera name\" required=\"true\" max_length=\"32\"/>\n"
                + "    <field name=\"camera_token\" type=\"qr_text\" identifier=\"Serial number\" required=\"true\"/>\n"
                + "    <field name=\"camera_username\" type=\"text\" identifier=\"User name\" default_value=\"admin\"/>\n"
                + "    <field name=\"camera_password\" type=\"password\" identifier=\"Password\"/>\n"
                + "    <button name=\"next\" identifier=\"Next\"><action type=\"next\"/></button>\n"
                + "  </step>\n"
                + "  <step value=\"2\" type=\"camera_recording\" platform=\"mobile\" optional=\"false\" allow_previous=\"true\">\n"
                + "    <field name=\"record_mode\" type=\"list\" identifier=\"Recording\" default_value=\"CONTINUOUS\">\n"
                + "      <option value=\"CONTINUOUS\" identifier=\"Continuous\"/>\n"
                + "      <option value=\"TRIGGERED\" identifier=\"On motion\"/>\n"
                + "    </field>\n"
                + "    <button name=\"add\" identifier=\"Add camera\"><action type=\"add\"/></button>\n"
                + "  </step>\n"
                + "  <section type=\"camera_settings\" section=\"section_general\" identifier=\"General\">\n"
                + "    <field name=\"camera_name\" type=\"text\" identifier=\"Camera name\" required=\"true\" max_length=\"32\"/>\n"
                // the app lists the account's labels in a customdatalist named camera_labels
                + "    <field name=\"camera_labels\" type=\"customdatalist\" identifier=\"Labels\"/>\n"
                + "  </section>\n"
                + "  <section type=\"camera_settings\" section=\"section_settings\" identifier=\"Recording\">\n"
                + "    <field name=\"camera_quality\" type=\"list\" identifier=\"Quality\">\n"
                + "      <option value=\"LOW\" identifier=\"Low\"/>\n"
                + "      <option value=\"MEDIUM\" identifier=\"Medium\"/>\n"
                + "      <option value=\"HIGH\" identifier=\"High\"/>\n"
                + "    </field>\n"
                // the app's values: CONTINUOUS, TRIGGERED (any other choice) and OFF (recording off: camera_status DISABLED)
                + "    <field name=\"record_mode\" type=\"list\" identifier=\"Recording\">\n"
                + "      <option value=\"CONTINUOUS\" identifier=\"Continuous\"/>\n"
                + "      <option value=\"TRIGGERED\" identifier=\"Motion\"/>\n"
                + "      <option value=\"OFF\" identifier=\"Off\"/>\n"
                + "    </field>\n"
                // Recording on: the schedule list's own option (always) comes first, the account's
                // schedules after it; the app saves the one picked as camera_status, its hash.
                + "    <field name=\"camera_status\" type=\"md_schedules\" identifier=\"Motion schedule\">\n"
                + "      <option value=\"ENABLED\" identifier=\"Always\"/>\n"
                + "    </field>\n"
                + "    <field name=\"notifications\" type=\"multilist\" identifier=\"Notifications\" section=\"section_notifications\"/>\n"
                + "  </section>\n"
                // Cameras with edge analytics set their zones there; the others have motion areas.
                + ("AMCREST".equals(value)
                        ? "  <section type=\"analytics\" section=\"section_event_triggers\" identifier=\"Analytics\"/>\n"
                        : "  <section type=\"md_area\" section=\"section_event_triggers\" identifier=\"Motion areas\">\n"
                        + "    <field name=\"sensitivity\" type=\"slider\" identifier=\"Sensitivity\" min_value=\"1\" max_value=\"100\"/>\n"
                        + "  </section>\n")
                + "  <section type=\"edge_storage\" section=\"section_edge_storage\" identifier=\"Edge storage\">\n"
                + "    <field name=\"edge_storage\" type=\"switch\" identifier=\"Record on the camera\"/>\n"
                + "    <field name=\"quality\" type=\"list\" identifier=\"Quality\"/>\n"
                + "    <field name=\"record_mode\" type=\"multilist\" identifier=\"Recording\">\n"
                + "      <option value=\"CONTINUOUS\" identifier=\"CONTINUOUS\"/>\n"
                + "      <option value=\"MOTION\" identifier=\"MOTION\"/>\n"
                + "      <option value=\"ALARM\" identifier=\"ALARM\"/>\n"
                + "    </field>\n"
                + "    <field name=\"nas_id\" type=\"list\" identifier=\"Network storage\"/>\n"
                + "  </section>\n"
                + "  <section type=\"addons\" section=\"section_addons\" identifier=\"Add-ons\"/>\n"
                + "</camera_type>\n";
    }

    /** An analytics definition: its label, and the fields of a zone (name, sensitivity, on). */
    static String analytics(String label, String type) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<analytics>\n"
                + "  <analytic label=\"" + label + "\" type=\"" + type + "\" color=\"#FF9800\">\n"
                + "    <field name=\"enabled\" type=\"switch\" on_value=\"1\" off_value=\"0\"/>\n"
                + "    <field name=\"sensitivity\" type=\"slider\" min_value=\"1\" max_value=\"100\" default_value=\"50\"/>\n"
                + "  </analytic>\n"
                + "  <option name=\"zone\" max=\"4\"/>\n"
                + "</analytics>\n";
    }
}
