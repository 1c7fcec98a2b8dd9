/*
 * Access levels whose parse matches a label case-insensitively against each constant's toString.
 */
package app.camera.config;

/**
 * An enumeration of access levels available to user accounts.
 */
public enum UserRole {
	OWNER {
		@Override
		public String toString() {
			return "OWNER";
		}
	},
	ADMIN {
		@Override
		public String toString() {
			return "ADMIN";
		}
	},
	OPERATOR {
		@Override
		public String toString() {
			return "OPERATOR";
		}
	},
	VIEWER {
		@Override
		public String toString() {
			return "VIEWER";
		}
	},
	UNKNOWN {
		@Override
		public String toString() {
			return "UNKNOWN";
		}
	};
	public static UserRole parse(String value) {
		int size = UserRole.values().length;
		for (int i = 0; i < size; i++) {
			if (UserRole.values()[i].toString().equalsIgnoreCase(value)) {
				return UserRole.values()[i];
			}
		}
		// Unrecognized or null labels fall back to UNKNOWN instead of null, unlike the
		// FeatureToggle and RecordingMode parsers.
		return UserRole.UNKNOWN;
	}
}
