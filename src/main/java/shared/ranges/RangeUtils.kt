package shared.ranges

/** Range helpers for the camera settings' value controls. */
object RangeUtils {

    /** The value moved into min..max. */
    fun clamp(value: Int, min: Int, max: Int): Int = value.coerceIn(min, max)
}
