/*
 * A signed time interval stored as total seconds plus a nanosecond part, both carrying the same
 * sign. The day, hour, minute and second getters derive their values from the total by integer
 * division and remainder. format prints the absolute value after a leading minus. The add methods
 * update the stored totals through the base helpers.
 */
package CalvoRio;

import java.sql.Time;
import java.util.TimeZone;

/**
 * Represents an interval of time.
 */
class TimeInterval extends TimeValue
{
   /**
    * Total seconds, days included; negative for negative intervals.
    */
   private int seconds;
   /**
    * Fractional part in nanoseconds, with the same sign as seconds.
    */
   private int nanos;

   /**
    * Constructs the interval.
    *
    * @param neg true if negative, false if not.
    * @param days days.
    * @param hours hours.
    * @param minutes minutes.
    * @param seconds seconds.
    * @param nanos nanoseconds.
    */
   protected TimeInterval(boolean neg, int days, int hours, int minutes,
                          int seconds, int nanos)
   {
      // For example, 1 day, 2 hours, 3 minutes and 4 seconds gives 86400 + 7200 + 180 + 4 = 93784.
      this.seconds = days*24*3600 + hours*3600 + minutes*60 + seconds;
      this.nanos = nanos;

      if (neg)
      {
         // Both parts are negated so that every component derived later shares one sign.
         this.seconds = -this.seconds;
         this.nanos = -this.nanos;
      }
   }

   /**
    * Raw constructor for copy; values are stored as given, without normalizing.
    */
   private TimeInterval(int inputSeconds, int inputNanos)
   {
      seconds = inputSeconds;
      nanos = inputNanos;
   }
   /**
    * Returns the number of days in the interval.
    *
    * @return the number of days in the interval.
    *
    * @see #getHours
    * @see #getMinutes
    * @see #getSecondsPart
    */
   @Override
   public int getDays()
   {
      // Java division truncates toward zero, so a negative interval gives negative parts. For
      // -93784, days is -1, hours is (-26)%24 = -2, minutes is (-1563)%60 = -3 and seconds is -4.
      return seconds/24/3600;
   }

   /**
    * Returns the number of hours in the interval.
    *
    * @return the number of hours in the interval.
    *
    * @see #getDays
    * @see #getMinutes
    * @see #getSecondsPart
    */
   @Override
   public int getHours()
   {
      return (seconds/3600)%24;
   }

   /**
    * Returns the number of minutes in the interval.
    *
    * @return the number of minutes in the interval.
    *
    * @see #getDays
    * @see #getHours
    * @see #getSecondsPart
    */
   @Override
   public int getMinutes()
   {
      return (seconds/60)%60;
   }

   /**
    * Returns the number of seconds in the interval.
    *
    * @return the number of seconds in the interval.
    *
    * @see #getDays
    * @see #getHours
    * @see #getMinutes
    */
   @Override
   public int getSecondsPart()
   {
      return seconds%60;
   }

   /**
    * Returns the number of milliseconds in the interval.
    *
    * @return the number of milliseconds in the interval.
    *
    * @see #getDays
    * @see #getHours
    * @see #getMinutes
    * @see #getSecondsPart
    * @see #getNanos
    */
   @Override
   public int getMillis()
   {
      // Truncates; 1,500,000 nanos gives 1 millisecond.
      return nanos/1000000;
   }

   /**
    * Returns the number of nanoseconds in the interval.
    *
    * @return the number of nanoseconds in the interval.
    *
    * @see #getDays
    * @see #getHours
    * @see #getMinutes
    * @see #getSecondsPart
    * @see #getMillis
    */
   @Override
   public long getNanos()
   {
      return nanos;
   }

   /**
    * Converts this object to java.sql.Time.
    *
    * @return instance of java.sql.Time equal to this object.
    */
   @Override
   public Time toSqlTime()
   {
      // Subtracting the default zone's raw offset makes the Time's local clock fields match the
      // interval; daylight saving is not taken into account, since only the raw offset is used.
      return new Time(seconds*1000L+nanos/1000000
         -TimeZone.getDefault().getRawOffset());
   }

   /**
    * Adds the given interval of days to this time value.
    *
    * @param days - the days to add.
    *
    * @see #addHours
    * @see #addMinutes
    * @see #addSeconds
    */
   @Override
   public void addDays(int days)
   {
      this.seconds = plusDays(seconds,days);
   }

   /**
    * Adds the given interval of hours to this time value.
    *
    * @param hours - the hours to add.
    *
    * @see #addDays
    * @see #addMinutes
    * @see #addSeconds
    */
   @Override
   public void addHours(int hours)
   {
      seconds = plusHours(seconds,hours);
   }

   /**
    * Adds the given interval of minutes to this time value.
    *
    * @param minutes - the minutes to add.
    *
    * @see #addDays
    * @see #addHours
    * @see #addSeconds
    */
   @Override
   public void addMinutes(int minutes)
   {
      seconds = plusMinutes(seconds,minutes);
   }

   /**
    * Adds the given interval of seconds to this time value.
    *
    * @param secs - the seconds to add.
    *
    * @see #addDays
    * @see #addHours
    * @see #addMinutes
    */
   @Override
   public void addSeconds(int secs)
   {
      // The helper returns the new seconds at index 0 and nanos at index 1, since adding seconds
      // can change both parts.
      int ret[] =  plusSeconds(seconds,nanos,secs);
      seconds = ret[0];
      nanos = ret[1];
   }


   /**
    * Returns a copy of this value.
    *
    * @return a copy of this object.
    */
   @Override
   public TimeValue copy()
   {
      return new TimeInterval(seconds, nanos);
   }

   /**
    * Formats this object according to the format options.
    *
    * @param opts - the formatting options.
    *
    * @return the text representation of this object.
    */
   @Override
   public String format(TimeValue.FormatOptions opts)
   {
      StringBuilder sb = new StringBuilder(23);
      // The absolute value is formatted so the sign is printed only once.
      int h, mm, ss, msg = 0, tmp = Math.abs(seconds);
      if (this.seconds < 0) sb.append("-");

      // Days are shown separately.
      if ((opts.flags&1) != 0)
      {
         int dd = tmp/24/3600;
         h  = (tmp/3600)%24;

         sb.append(dd).append(opts.daySeparator);
      }
      else
      {
         h  = tmp/3600;
      }

      mm = (tmp/60)%60;
      ss = tmp%60;

      // Each part is padded to two digits; hours may run longer when days are not split out, such
      // as 100:00:00.
      sb.append(h<10 ? "0" : "").append(h).append(mm<10 ? ":0" :":")
         .append(mm).append(ss<10 ? ":0" :":").append(ss);

      // The fractional part is appended only when non-zero, using its absolute value.
      if ((msg = Math.abs(nanos)) > 0) appendNanos(sb,msg);
      return sb.toString();
   }

   /**
    * Returns the hash code for this object.
    *
    * @return the hash code for this object.
    */
   @Override
   public int hashCode()
   {
      return seconds ^ nanos;
   }

   /**
    * Compare this object against the specified one.
    *
    * @param oth another TimeValue object against which the comparison is done.
    *
    * @return comparison result. 0 if equal, negative integer, if this object
    *    is less than the passed, positive integer otherwise.
    */
   @Override
   public int compareTo(TimeValue oth)
   {
      if (oth instanceof TimeInterval)
      {
         // Intervals are ordered by total seconds first, then by nanos.
         if (this.seconds > ((TimeInterval)oth).seconds) return 1;
         else if (this.seconds < ((TimeInterval)oth).seconds) return -1;
         else
         {
            int m = this.nanos - ((TimeInterval)oth).nanos;
            if (m > 0) return 1;
            else if (m < 0) return -1;
            else return 0;
         }
      }
      // Any other value uses the base class comparison.
      return super.compareTo(oth);
   }

   /**
    * Clones this object.
    *
    * @return the clone of this object.
    *
    * @throws CloneNotSupportedException if the cloning cannot be performed.
    */
   @Override
   public Object clone()
      throws CloneNotSupportedException
   {
      // Returns copy instead of Object.clone.
      return copy();
   }
}
