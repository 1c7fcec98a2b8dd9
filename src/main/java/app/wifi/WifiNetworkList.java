/*
 * An ArrayList of WifiNetwork entries that adds no behaviour of its own.
 */
package app.wifi;

import java.util.ArrayList;

public class WifiNetworkList extends ArrayList<WifiNetwork> {

}
