/*
 * Immutable value that holds a plan's title with its consumed and available counts. Equality,
 * hashing and the text form are all built from these three fields, so equal objects always hash
 * alike.
 */
package app.plans.ui;

public final class UserPlanObject {
    public final int available;
    public final int consumed;
    public final String title;

    public UserPlanObject(String title, int consumed, int available) {
        this.title = title;
        this.consumed = consumed;
        this.available = available;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if ((o instanceof UserPlanObject) == false) {
                return false;
            }
            UserPlanObject upo = (UserPlanObject) o;
            // areEqual counts two null titles as equal and otherwise compares them with equals.
            if (kotlin.jvm.internal.Intrinsics.areEqual(this.title, upo.title)) {
                if (this.consumed == upo.consumed) {
                    if (this.available == upo.available) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String title = this.title;
        int hc1 = 0;
        if (title != null) {
            hc1 = title.hashCode();

        }
        // A null title counts as 0. For a title hash h, consumed 2 and available 5, the result is
        // (h*31+2)*31+5, and int overflow wraps silently.
        return ((hc1 * 31 + this.consumed) * 31 + this.available);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Produces text such as UserPlanObject(title=Cameras, consumed=2, available=5).
        sb.append("UserPlanObject(title=");
        sb.append(this.title);
        sb.append(", consumed=");
        sb.append(this.consumed);
        sb.append(", available=");
        sb.append(this.available);
        sb.append(")");
        return sb.toString();
    }
}
