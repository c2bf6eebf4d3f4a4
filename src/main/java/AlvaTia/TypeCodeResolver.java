/*
 * Picks one type code from an array of per-code counts. Any positive count at index 2 returns 2,
 * and so do some combinations of positive counts that conflict. Otherwise the precedence is 19, 1,
 * 18, 16, and then the default. The array must have at least 20 elements, because the helpers
 * index up to 19.
 */
package AlvaTia;

final class TypeCodeResolver
{
	private final int[] flags;
	private final int defaultType;
	
	public TypeCodeResolver(final int[] flags, final int defaultValue)
	{
		this.flags = flags;
		this.defaultType = defaultValue;
	}
	
	private boolean hasCompoundFlag(int[] flags)
	{
	    return hasFlag1or19(flags) || hasFlag16or18(flags);
	}

	private boolean hasFlag1or19(int[] flags)
	{
	    return flags[1] > 0 || flags[19] > 0;
	}

	private boolean hasFlag7(int[] flags)
	{
	    return flags[7] > 0;
	}

	private boolean hasFlag16or18(int[] flags)
	{
	    return flags[18] > 0 || flags[16] > 0;
	}

	private boolean hasFlag8(int[] flags)
	{
	    return flags[8] > 0;
	}

	private boolean hasFlag9or17(int[] flags)
	{
	    return flags[9] > 0 || flags[17] > 0;
	}

	private boolean hasFlag2(int[] flags)
	{
	    return flags[2] > 0;
	}

	private boolean hasFlag5(int[] flags)
	{
	    return flags[5] > 0;
	}

	/**
	 * Example: a count at 8 and at 17 returns 2. A count at 1 and at 18 returns 1, because that
	 * pair is not one of the conflicting combinations and the 1/19 check runs before the 16/18
	 * check. With no positive counts, the default is returned.
	 */
	public int resolveType()
	{
	    if (hasFlag2(flags))
	        return 2;
	    if (hasCompoundFlag(flags) && (hasFlag8(flags) || hasFlag5(flags) || hasFlag9or17(flags) || hasFlag7(flags)))
	        return 2;
	    if (hasFlag8(flags) && hasFlag5(flags))
	        return 2;
	    if (hasFlag8(flags) && hasFlag9or17(flags))
	        return 2;
	    if (hasFlag5(flags) && hasFlag9or17(flags))
	        return 2;
	    if (hasFlag1or19(flags)) {
	        if (flags[19] > 0)
	            return 19;
	        if (flags[1] > 0)
	            return 1;
	    }
	    if (hasFlag16or18(flags)) {
	        if (flags[18] > 0)
	            return 18;
	        if (flags[16] > 0)
	            return 16;
	    }
	    return this.defaultType;
	}
	
}
