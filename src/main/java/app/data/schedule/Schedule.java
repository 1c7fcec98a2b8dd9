/*
 * A named schedule with an id, an enabled flag and its entries; the default constructor leaves id
 * and name empty.
 */
package app.data.schedule;

public class Schedule {
    public String id = "";
    public String name = "";
    public boolean enabled;
    public ScheduleEntryList entries = new ScheduleEntryList();

    public Schedule() {
        id = "";
        name = "";
    }

    public Schedule(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
