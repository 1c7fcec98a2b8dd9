/*
 * Collects the action words supported by one storage medium into three flags, which stay false
 * unless a matching word appears.
 */
package app.storage.config;

import org.json.JSONArray;
import app.util.AppUtils;

public class InitActions {
    public boolean mountAction;
    public boolean formatAction;
    public boolean testAction;


    public InitActions(JSONArray actionArray) {

    if (actionArray.length() > 0) {

        for (int x = 0; x < actionArray.length(); x++) {

            try {
                String action = actionArray.getString(x);

                // Matching is exact and case-sensitive; "mount" and "unmount" both set
                // mountAction, unknown words are ignored and repeats change nothing.
                if (action.equals("mount") || action.equals("unmount"))
                    this.mountAction = true;
                else if (action.equals("format"))
                    this.formatAction = true;
                else if (action.equals("test"))
                    this.testAction = true;
            } catch (Exception e) {
                AppUtils.log("DEBUG_LOG", e.getMessage());
            }
        }
    }

}

    public InitActions() {
        this.mountAction = false;
        this.formatAction = false;
        this.testAction = false;
    }
}
