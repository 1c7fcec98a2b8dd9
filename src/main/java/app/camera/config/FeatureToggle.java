/*
 * Two-state setting whose parse matches a label case-insensitively against each toString,
 * returning null for unrecognized or null input.
 */
package app.camera.config;

public enum FeatureToggle {
	DISABLED {
		@Override
		public String toString() {
			return "DISABLED";
		}
	},
	ENABLED {
		@Override
		public String toString() {
			return "ENABLED";
		}
	};
	
	public static FeatureToggle parse(String value)
	{
		int size = FeatureToggle.values().length;
		for ( int i=0; i<size; i++ )
		{
			if ( FeatureToggle.values()[i].toString().equalsIgnoreCase(value) )
			{
				return FeatureToggle.values()[i];
			}
		}
		return null;
	}
}
