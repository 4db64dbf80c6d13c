/*
 * Static string helpers used across the app. They cover null-safe emptiness and comparison tests,
 * clamped substrings, masking and ellipsizing, duration and count formatting, and parsing of
 * localized relative dates and work times. Other helpers look up a pinyin initial and build sender
 * captions and colored message spans. Most methods are independent and read resources through
 * MainApplication.installExceptionHandler() or Starter.getContext(). Mutable static state includes
 * an atomic id counter and plain fields such as mode.
 */
package org.ixnozo.blackboard.android.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.common.module.skin.SkinResources;
import com.ixravel.commons.Logger2;
import com.ixravel.core.network.HttpServerConfig;
import com.ixravel.coremedia.core.Starter;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.model.Classroom;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.WorkTime;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.MainApplication;

import welvevio.lang.helper.Strings;

public class StringHelper {

	/**
	 * Has 24 bounds for 23 half-open ranges. findInitial returns PINYIN_INITIALS[i] when its code
	 * is at least PINYIN_BOUNDARIES[i] and below PINYIN_BOUNDARIES[i+1], so both arrays must stay
	 * aligned.
	 */
	static final int[] PINYIN_BOUNDARIES = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472,
			3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5600 };

	static final char[] PINYIN_INITIALS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'o', 'p',
			'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * Uses Character.isWhitespace, so "  \t" is blank.
	 */
	public static boolean isBlank(String s) {
		if (s == null || s.length() == 0) {
			return true;
		}
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isWhitespace(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

  public static String trimOrNull(String s) {
    return s == null ? null : s.trim();
  }

  public static boolean equalsNullSafe(String a, String b) {
    return a == null ? b == null : a.equals(b);
  }

  /**
   * Negative indices count from the end: ("abcdef", -3, -1) becomes (3, 5) and returns "de". end
   * is clamped to the length, a start past end gives "", and indices still negative become 0. Null
   * input returns null.
   */
  public static String substringSafe(String s, int start, int end) {
    if (s == null) {
      return null;
    }
    if (end < 0) {
      end += s.length();
    }
    if (start < 0) {
      start += s.length();
    }
    if (end > s.length()) {
      end = s.length();
    }
    if (start > end) {
      return "";
    }
    if (start < 0) {
      start = 0;
    }
    if (end < 0) {
      end = 0;
    }

    return s.substring(start, end);
  }

  public static boolean startsWith(String str, String prefix) {
    return regionStartsWith(str, prefix, false);
  }

  /**
   * Both null counts as a match, exactly one null does not. Otherwise the prefix region is
   * compared, ignoring case only when ignoreCase is set.
   */
  private static boolean regionStartsWith(String str, String prefix, boolean ignoreCase) {
    if (str == null || prefix == null) {
      if (str == null && prefix == null) {
        return true;
      } else {
        return false;
      }
    } else {
      if (prefix.length() > str.length()) {
        return false;
      } else {
        return str.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
      }
    }
  }

  /**
   * Both ends are inclusive: (3, 5) gives {3, 4, 5}. When end is not above start, the result is
   * null.
   */
  public static int[] rangeArray(int start, int end) {
    if (end > start) {
      final int length = end - start + 1;
      final int[] array = new int[length];
      for (int i = 0; i < length; i++) {
        array[i] = start + i;
      }
      return array;
    }
    return null;
  }

  /**
   * Keeps the first two characters and the last one: "12345678901" becomes "12********1".
   */
  public static String maskPhone(String mobile) {
    if (StringHelper.isEmpty(mobile)) {
      return "";
    } else {
      return substringSafe(mobile, 0, 2) + "********" + substringSafe(mobile, mobile.length() - 1, mobile.length());
    }
  }

  /**
   * Throws on null. Names longer than 12 characters are cut to 12 plus one ellipsis character.
   */
  public static String ellipsizeTo12(String name) {
    return name.length() > 12 ? name.substring(0, 12) + "\u2026" : name;
  }

  /**
   * Values up to and including 60 stay in seconds: 45 gives 45", while 75 gives 1' 15".
   */
  public static String formatVoiceDuration(int time) {
    if (time <= 60) {
      return time + "\"";
    } else {
      return time / 60 + "' " + time % 60 + "\"";
    }
  }

  /**
   * Swaps the first localized relative-day word for that day's month-day text. It then prefixes
   * the current year and parses with the resource pattern. Empty input or a parse failure returns
   * 0.
   */
  public static long parseDateText(String date) {
    if (TextUtils.isEmpty(date)) {
      return 0L;
    }
    String today = MainApplication.installExceptionHandler().getString(org.ixnozo.blackboard.android.R.string.today);
    String tomorrow = MainApplication.installExceptionHandler().getString(org.ixnozo.blackboard.android.R.string.tomorrow);
    String theDayAfterTomorrow = MainApplication.installExceptionHandler().getString(org.ixnozo.blackboard.android.R.string.acquired);
    Date d = null;
    Date current = new Date(System.currentTimeMillis());
    String theYear = DateUtils.formatYear(current);
    try {
      if (date.contains(today)) {
        date = date.replace(today, DateUtils.formatMonthDay(current));
      } else if (date.contains(tomorrow)) {
        date = date.replace(tomorrow, DateUtils.formatMonthDay(org.ixnozo.blackboard.android.utils.DateUtils.addDays(current, 1)));
      } else if (date.contains(theDayAfterTomorrow)) {
        date = date.replace(theDayAfterTomorrow, DateUtils.formatMonthDay(org.ixnozo.blackboard.android.utils.DateUtils.addDays(current, 2)));
      }
      d = DateUtils.parseDate(theYear + " " + date, MainApplication.installExceptionHandler().getString(
          org.ixnozo.blackboard.android.R.string.year_month_day_minute_second2));

    } catch (ParseException e) {
      Logger2.logStackTrace(e);
    }

    if (d != null) {
      // If the current time is in the last month of the year but the parsed date is not, one year
      // is added. A date early in the year read late in the year therefore lands in the next year.
      if (DateUtils.isLastMonthOfYear(System.currentTimeMillis())) {
        if (!DateUtils.isLastMonthOfYear(d.getTime())) {
          return DateUtils.plusOneYear(d).getTime();
        } else {
          return d.getTime();
        }
      } else {
        return d.getTime();
      }
    }
    return 0L;
  }

  /**
   * Blank parts are dropped: ("a", " ") gives "a", ("a", "b") gives "a\nb", and two blanks give
   * "".
   */
  public static String joinNonEmpty(final String s1, final String s2) {
    if (isNotBlank(s1) && isNotBlank(s2)) {
      return s1 + "\n" + s2;
    } else if (isNotBlank(s1)) {
      return s1;
    } else if (isNotBlank(s2)) {
      return s2;
    } else {
      return "";
    }
  }

  public static String urlEncode(String a) {
    try {
      // Blank input gives "". The catch returns the raw input, though Java always supports UTF-8.
      return isNotBlank(a) ? URLEncoder.encode(a, "UTF-8") : "";
    } catch (UnsupportedEncodingException e) {
      Logger2.logStackTrace(e);
      return a;
    }
  }

  public static String formatBadgeCount(Integer count) {
    // Throws on null through unboxing. Values of 100 or more show "99+".
    if (count > 99) {
      return "99+";
    } else {
      return String.valueOf(count);
    }
  }

  /**
   * Can be used from any thread. The first nextId() returns 1, and each later call adds one.
   */
  private static AtomicInteger idCounter = new AtomicInteger(0);

  public static int nextId() {
    return idCounter.incrementAndGet();
  }

  public static boolean isHttpUrl(String url) {
    if (TextUtils.isEmpty(url)) {
      return false;
    } else {
      return url.startsWith("http") || url.startsWith("https") ? true : false;
    }
  }

  /**
   * Encodes the char as GBK. A first byte of 1 to 127 returns null. Other codes go through
   * findInitial and are upper-cased, so a code outside the table yields '-'.
   */
  public static Character getPinyinInitial(final char ch) {
    byte[] uniCode = null;
    try {
      uniCode = String.valueOf(ch).getBytes("GBK");
    } catch (UnsupportedEncodingException e) {
      Logger2.logStackTrace(e);
      return null;
    }

    if (uniCode[0] < 128 && uniCode[0] > 0) {
      return null;
    } else {
      return Character.toUpperCase(findInitial(uniCode));
    }
  }

  /**
   * Subtracts 160 from each byte in place, so the caller's array changes. It combines the first
   * two bytes as b0*100+b1 and scans the ranges. Adjusted bytes 16 and 1 give 1601, which falls in
   * the first range, so the result is 'a'. At least two bytes are needed.
   */
  static char findInitial(byte[] bytes) {
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] -= 160;
    }
    int hash = bytes[0] * 100 + bytes[1];

    for (int i = 0; i < 23; i++) {
      if (hash >= PINYIN_BOUNDARIES[i] && hash < PINYIN_BOUNDARIES[i + 1]) {
        return PINYIN_INITIALS[i];
      }
    }

    return '-';
  }

  public static String formatMillis(int ms) {
    final int unit = 1000;

    // Zero, negative, or a day or more gives "00:00". Example: 65000 gives 01:05, and 3723000
    // gives 1:02:03.
    if (ms <= 0 || ms >= 24 * 3600 * unit) { // 24 hours or more
      return "00:00";
    }

    int seconds = ms / unit;
    int remainderSeconds = seconds % 60;
    int totalMinutes = seconds / 60;
    int minutes = totalMinutes % 60;
    int hours = totalMinutes / 60;

    StringBuilder builder = new StringBuilder();
    Formatter formatter = null;
    try {
      formatter = new Formatter(builder, Locale.getDefault());
      if (hours > 0) {
        return formatter.format("%d:%02d:%02d", hours, minutes, remainderSeconds).toString();
      } else {
        return formatter.format("%02d:%02d", minutes, remainderSeconds).toString();
      }
    } catch (Exception e) {
      Logger2.logStackTrace(e);
      return "00:00";
    } finally {
      // The Formatter is closed on every path, after the result string has been taken.
      ContentUtils.closeQuietly(formatter);
    }
  }

  public static String formatNumber(float number){
    // Groups thousands with the default locale's separator and shows no fraction digits. In an
    // English locale 1234567.8 gives "1,234,568".
    DecimalFormat df = new DecimalFormat("#,###");
    String result=df.format(number);
    return result;
  }

  /**
   * Priority order: no sender gives "". A school message shows the school name. A cloud-teach
   * message from an unjoined classroom shows the sender's real name. Otherwise the caption comes
   * from classroom and sender, using the "me" string for the signed-in user. Cloud-teach messages
   * get the cloud suffix in every non-empty case.
   */
  public static String getSenderLabel(Message message){
    StringBuilder builder = new StringBuilder();

    if(message.getSender()==null) {
      return builder.toString();
    }

    //用于学校通报的消息
    if(message.getSchool()!=null){
      builder.append(message.getSchool().getDisplayName());

      //云授课通报的消息
      if(message.getMessageFromType()!=null&&message.getMessageFromType()== Message.FromType.CLOUD_TEACH){
        builder.append(
            Starter.getContext().getResources().getString(R.string.msg_from_cloud));
      }
      return builder.toString();
    }

    if(message.getMessageFromType()!=null&&message.getMessageFromType()== Message.FromType.CLOUD_TEACH&&
        getClassroomOf(message)!=null&&!ClassroomFacade.getInstance().isJoinedClassroom(getClassroomOf(message).getId())){
      builder.append(message.getSender().getRealname()).append(
          Starter.getContext().getResources().getString(R.string.msg_from_cloud));
      return builder.toString();
    }

    if(message.getSender().getId().equals(Myself.get().getUserId())){
      if(getClassroomOf(message)!=null){
        builder.append(getClassroomOf(message).getName());
        builder.append(Starter.getContext().getString(R.string.me));
      }else{
        builder.append(Starter.getContext().getString(R.string.me));
      }
    }else{
      if(getClassroomOf(message)!=null){
        builder.append(getClassroomOf(message).getName());
        builder.append(" ("+message.getSender().getDisplayName()+")");
      }else{
        // Without a classroom, the real name is used, or the display name when the real name is
        // blank.
        builder.append(isNotBlank(message.getSender().getRealname()) ? message.getSender().getRealname() : message
            .getSender().getDisplayName());
      }
    }

    //云授课消息
    if(message.getMessageFromType()!=null&&message.getMessageFromType()== Message.FromType.CLOUD_TEACH){
      builder.append(Starter.getContext().getResources().getString(R.string.msg_from_cloud));
    }

    return builder.toString();
  }

  private static Classroom getClassroomOf(Message m) {
    return m != null ? m.getClassroom() : null;
  }

  /**
   * Removes only the trailing comma: [a, b] gives "a,b". Null or empty gives "", and null elements
   * appear as "null".
   */
  public static String joinWithComma(List<String> imgs) {
    StringBuilder sb = new StringBuilder();
    if (imgs != null && !imgs.isEmpty()) {
      for (String string : imgs) {
        sb.append(string).append(",");
      }
      sb.deleteCharAt(sb.lastIndexOf(","));
    }
    return sb.toString();
  }

  public static WorkTime parseWorkTime(String workTime) {
    WorkTime o = new WorkTime();
    // Blank input defaults to 18:00. Otherwise the text is split at the first colon, so "9:30"
    // gives 9 and 30. Input without a colon, or with non-digits, throws.
    if (StringHelper.isBlank(workTime)) {
      o.setHour(18);
      o.setMinute(0);
    } else {
      String hour = workTime.substring(0, workTime.indexOf(":"));
      String minute = workTime.substring(workTime.indexOf(":") + 1);
      o.setHour(Integer.parseInt(hour));
      o.setMinute(Integer.parseInt(minute));
    }
    return o;
  }

  /**
   * 检测输入的字符是否包含空格、特殊符号（如#，“【”，“】”）或角色名称
   */
  public static boolean hasInvalidChars(String s) {
    // Throws on null. Checks run in order: a space, any character in the class below, then any
    // role name from resources as a substring.
    if (s.contains(" ")) {
      return true;
    }
    String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
    Pattern p = Pattern.compile(regEx);
    Matcher m = p.matcher(s);
    if (m.find()) {
      return true;
    }
    String[] names = MainApplication.installExceptionHandler().getResources().getStringArray(R.array.role_names);
    for (String name : names) {
      if (s.contains(name)) {
        return true;
      }
    }
    return false;
  }

  public static String removeRoleName(String from) {
    if (Strings.isEmpty(from)) {
      return "";
    }
    // Trims the text, then strips every occurrence of only the first role name found. replaceAll
    // treats the name as a regex.
    from = from.trim();
    String[] names = MainApplication.installExceptionHandler().getResources().getStringArray(R.array.role_names);
    for (String name : names) {
      if (from.contains(name)) {
        return from.replaceAll(name, "");
      }
    }
    return from;
  }

  /**
   * 按指定宽度在字符串末尾填充 ... 表示省略.
   */
  public static String ellipsizeByWidth(String str, int width) {
    if (TextUtils.isEmpty(str)) {
      return str;
    }

    // Characters below 128 count as width 1, all others as 2. index keeps the last position where
    // the running width equals width, or width+1 on a wide character. "abcdef" with width 4
    // reaches 4 at i=3, and the total 6 exceeds 4, so the result is "abc...". Text that fits is
    // returned unchanged.
    int resultWidth = 0;
    int index = 0;

    for (int i = 0; i < str.length(); i++) {
      char charAt = str.charAt(i);
      if (charAt < 128) {
        resultWidth += 1;
      } else {
        resultWidth += 2;
      }

      if (width == resultWidth || (charAt >= 128 && width + 1 == resultWidth)) {
        index = i;
      }
    }

    if (resultWidth <= width) {
      return str;
    }

    return str.substring(0, index) + "...";
  }

  private static int mode = 0;

  public static String getStringWithEnv(int res,Context context) {
    HttpServerConfig.Environment environment = AppPreferences.getInstance(context).getEnvironment();
    // Outside RELEASE, the environment name from getXpEnvName is appended after a hyphen.
    if (environment != HttpServerConfig.Environment.RELEASE) {
      String env = environment.getXpEnvName();
      return context.getString(res) + "-" + env;
    } else {
      return context.getString(res);
    }
  }

  public static SpannableStringBuilder buildContentSpan(String content) {
    SpannableStringBuilder content_span = new SpannableStringBuilder();
    int so = SkinResources.getInstance().getColor(R.color.message_list_content_text_color);

    // Null content gives an empty builder with no span. Longer content is cut to 3000 characters
    // before FaceUtils.toSpanned converts it.
    if (content != null) {
      final String contentToShow = (content.length() > 3000 ? content.substring(0, 3000) : content);
      content_span.append(FaceUtils.toSpanned(contentToShow));
    }
    // The color span covers all appended text.
    if (content_span.length() > 0) {
      content_span.setSpan(new ForegroundColorSpan(so), 0, content_span.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return content_span;
  }

  private static String baseUrl = null;
  private static boolean flag=false;

  public static void setBaseUrl(String baseUrl) {
    StringHelper.baseUrl = baseUrl;
  }

  public static int getMode() {
    return mode;
  }

  public static void setMode(int mode) {
    StringHelper.mode = mode;
  }

  private static String cachedTitle = null;

  private static int defaultLength = 7;
}
