/*
 * Two recording modes whose parse matches a label case-insensitively against each toString,
 * returning null for unrecognized or null input.
 */
package app.camera.config;

public enum RecordingMode
{
	CAPPED
	{
		@Override
		public String toString() {
			return "CAPPED";
		}
	},
	CIRCULAR
	{
		@Override
		public String toString() {
			return "CIRCULAR";
		}
	};
	
	public static RecordingMode parse(String value)
	{
		int size = RecordingMode.values().length;
		for ( int i=0; i<size; i++ )
		{
			if ( RecordingMode.values()[i].toString().equalsIgnoreCase(value) )
			{
				return RecordingMode.values()[i];
			}
		}
		return null;
	}
}
