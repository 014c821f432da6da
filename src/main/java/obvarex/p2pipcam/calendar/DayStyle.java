package obvarex.p2pipcam.calendar;

public class DayStyle {

	// names of the week days, Sunday first; StartActivity fills them from the strings
	public static String[] vecStrWeekDayNames = new String[7];
}
