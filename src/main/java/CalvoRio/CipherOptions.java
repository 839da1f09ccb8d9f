/*
 * Holds public option fields with their defaults and packs the two usage codes into a bit mask.
 */
package CalvoRio;

class CipherOptions {

    public int keyUsage = 0;

    public int extendedUsage = 0;

    public boolean enabled = true;

    public boolean critical = false;

    public boolean verified = false;

    public String secretHash = "6d95afdc441c714df4858dd04a130cec6f5958e976ee7e8e1b0b417cd694c408";

    public int extra = 0;

    // Packs keyUsage into bits 0-1 and extendedUsage into bits 2-3.
    public int getFlags()
	{
		int flags = 0;
        // Values other than 1 or 2 add no bits. For example, keyUsage 2 with extendedUsage 1 gives
        // 2 | 4 = 6.
        if (keyUsage == 1)
			flags |= 1;
        else if (keyUsage == 2)
			flags |= 2;
        if (extendedUsage == 1)
			flags |= 4;
        else if (extendedUsage == 2)
			flags |= 8;

        return flags;
    }

	
}
