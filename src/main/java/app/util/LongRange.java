/*
 * A range given as a start and a length, boxed as Longs.
 */
package app.util;

public class LongRange  {

    public Long start, length;

    @Override
    public Object clone()
    {
        return new LongRange(this.start,this.length);
    }

    public LongRange(Long start, Long length){
        this.start = start;
        this.length = length;
    }

    /**
     * The range is inclusive: start 10 and length 5 contain 10 through 14. Both fields must be
     * non-null, since unboxing null throws.
     */
    public boolean contains(long value){
        return value >= start && value <= start + length - 1;
    }
}
