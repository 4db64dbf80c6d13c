/*
 * Static helpers for null and state checks, date formatting and parsing, version comparison,
 * number parsing with defaults, spreadsheet-style column labels, list lookup and mapping, and
 * query-string handling. The URL helpers build on one another. getQueryParam relies on
 * parseQueryParams, which decodes the whole path and uses extractQuery. getParamsAfterPrefix and
 * unwrapParamsUrl look for the configured host followed by a params query before reading what
 * comes after it. No method keeps state between calls.
 */
package com.ixravel;

import com.ixravel.commons.AppConfig;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.function.Checker;
import com.ixravel.core.function.Function;
import com.ixravel.logic.http.request.file.MediaFileRequest;
import com.ixravel.logic.model.media.FileDescriber;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class CommonUtils {
	public static void requireNonNull(Object object) {
	    if (object == null) {
			throw new NullPointerException("object must not be null");
		}
	}

	public static <T> T checkNotNull(T object) {
		requireNonNull(object);
		return object;
	}
	
	/**
	 * Throws IllegalStateException with no message when check returns false.
	 */
	public static void ensureValid(Checker checker) {
		if (!checker.check()) {
			throw new IllegalStateException();
		}
	}
	
	/*
	 * 将时间格式化为相对的格式
	 */
	public static String formatRelativeDate(long time) {
		// Chooses one of four patterns by comparing calendar year and day of year in the default
		// time zone.
		Calendar now = new GregorianCalendar();
		Calendar date = new GregorianCalendar();
		date.setTime(new Date(time));
		
		String format;
		
		if(now.get(Calendar.YEAR) == date.get(Calendar.YEAR)) {
			//同一年
			int diff = now.get(Calendar.DAY_OF_YEAR) - date.get(Calendar.DAY_OF_YEAR);
			// A positive diff means an earlier day this year; for example, today as day 100 and
			// the date as day 98 gives diff 2, while a later day gives a negative diff and the
			// last branch.
			if (diff > 0) {
				format = "";
			}else if (diff == 0) {
				//今天
				format = "";
			}else {
				format = "";
			}
		}else {
			//不同年
			format = "";
		}
		
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(new Date(time));
	}
	
	/**
	 * Null or empty input returns null rather than an empty list; otherwise order is kept and
	 * every result of map, null included, is collected.
	 */
	public static <T,R> List<R> mapList(List<T> source,Function<T,R> map) {
		if(source == null || source.isEmpty()) {
			return null;
		}
		
		List<R> ret = new ArrayList<>();
		for (T t : source) {
			R r = map.apply(t);
			ret.add(r);
		}
		return ret;
		
	}
	
	/**
	 * Returns -1 when v1 is the higher version, 1 when v2 is higher, 0 when they are equal, and -2
	 * when either is not dot-separated digits; both arguments must be non-null for trim.
	 */
	public static int compareVersions(String v1, String v2)
    {
        int _ret = 0;
        v1 = v1.trim();
        v2 = v2.trim();
        String REG = "[0-9]+(\\.[0-9]+)*";
        if (v1.matches(REG) && v2.matches(REG))
        {
            String[] vals1 = v1.split("\\.");
            String[] vals2 = v2.split("\\.");
            int len1 = vals1.length;
            int len2 = vals2.length;
            int i = 0;
            int maxLen = len1 > len2 ? len1 : len2;
            for (; i < maxLen; i++)
            {
                // Segments compare as integers, so 1.10 is higher than 1.9 and 01 equals 1.
                if (i < len1 && i < len2)
                {
                    int val1 = Integer.parseInt(vals1[i]);
                    int val2 = Integer.parseInt(vals2[i]);
                    if (val1 > val2)
                    {
                        _ret = -1;
                        return _ret;
                    }
                    else if (val1 < val2)
                    {
                        _ret = 1;
                        return _ret;
                    }
                }
                else
                {
                    // Extra trailing segments decide the result only if one is nonzero, so 1.2.0
                    // equals 1.2 while 1.2.1 is higher.
                    if (len1 > len2)
                    {
                        while (i < len1)
                        {
                            int _val = Integer.parseInt(vals1[i]);
                            if (_val > 0)
                            {
                                _ret = -1;
                                i++;
                                break;
                            }

                            i++;
                        }

                        return _ret;
                    }
                    else if (len1 < len2)
                    {
                        while (i < len2)
                        {
                            int _val = Integer.parseInt(vals2[i]);
                            if (_val > 0)
                            {
                                _ret = 1;
                                i++;
                                break;
                            }

                            i++;
                        }

                        return _ret;
                    }
                }
            }
        } else {
        	// Inputs such as 1.a or 1..2 fail the pattern and land here.
        	_ret = -2;
        }

        return _ret;
    }
	
	 // 是否是今天
	public static boolean isToday(long sendTime) {
        // Both times are compared by year and day of year in the default time zone, so any moment
        // since local midnight counts as today.
        Calendar todayCal = Calendar.getInstance();
        todayCal.setTime(new Date(System.currentTimeMillis()));
        Calendar sendCal = Calendar.getInstance();
        sendCal.setTime(new Date(sendTime));

        // 今天
        boolean ret = sendCal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR)
                && sendCal.get(Calendar.DAY_OF_YEAR) - todayCal.get(Calendar.DAY_OF_YEAR) == 0;
        return ret;
    }
	
	/*
	 * 格式化时间
	 */
	public static String formatDateTime(long time) {
        // A new formatter for each call keeps SimpleDateFormat's mutable state unshared; output
        // uses the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA);
        return format.format(new Date(time));
    }
	
	public static long parseLong(String value) {
		return parseLongOrDefault(value, 0L);
	}
	
	public static long parseLongOrDefault(String value, long defaultValue) {
		// Null, empty and unparsable input all give defaultValue; whitespace is not trimmed, so "
		// 5" also falls back and prints a stack trace.
		if (value == null || value.equalsIgnoreCase("")) {
			return defaultValue;
		}

		long longValue;
		try {
			 longValue = Long.parseLong(value);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return defaultValue;
		}
		return longValue;
	}
	
	/*
	 * 返回数字对应的Excel列名
	 */
	public static String toColumnLabel(int position) {
		if (position < 0) {
			throw new IllegalArgumentException("position can not be smaller than zero");
		}
		
		StringBuilder sb = new StringBuilder();
		// Each pass subtracts one before taking the base-26 digit, so 0 gives A and 25 gives Z.
		// For 26, n goes from 27 to 26, giving digit A with n at 1, then to 0, giving A again,
		// which yields AA.
		int n = position + 1;
        int x;			
        do {
            n--;
            x = n % 26;
            n = n / 26;
            sb.insert(0, (char)(x + 'A'));
        } while (n != 0);
        return sb.toString();
	}

	/*
	 * 根据key查找首个恰好相同的数据集合中的对象
	 */
	public static <T> T findFirstMatch(List<T> list, String key, Function<T, String> keyValueFetcher) {
		if (list == null || list.isEmpty()) {
			return null;
		}

		// Returns the first element whose fetched key equals key exactly; key must be non-null
		// once the list has elements, and a null fetched key never matches.
		for (T loop : list) {
			String loopKey = keyValueFetcher.apply(loop);
			if (key.equals(loopKey)) {
				return loop;
			}
		}
		return null;
	}

	/*
	 * 解析日期
	 */
	public static long parseDate(String dateTime, String pattern) {
		Date date = null;
		try {
			date = parseDateWithPattern(dateTime, pattern);
		} catch (ParseException e) {
			Logger2.logStackTrace(e);
		}
		// Unparsable input is logged and gives 0, which is also the epoch instant.
		if (date == null) {
			return 0;
		}

        long long_date = date.getTime();
		return long_date;
	}

    private static Date parseDateWithPattern(String time, String pattern) throws ParseException {
		// Uses the default locale and time zone; parse may stop before the end of the text and
		// still succeed.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		Date date = sdf.parse(time);
		return date;
	}

	public static String getQueryParam(String path, String key) {
		Map<String, String> queryParamsMap = parseQueryParams(path);
		// Names match case-sensitively; a missing key yields StringUtils.EMPTY rather than null.
		Iterator<String> iterator = queryParamsMap.keySet().iterator();
		while (iterator.hasNext()) {
			String name = iterator.next();
			if (name.equals(key)) {
				return queryParamsMap.get(name);
			}
		}
		return StringUtils.EMPTY;
	}
	
	public static Map<String, String> parseQueryParams(String path) {
		Map<String, String> queryParams = new HashMap<String, String>();
		
		try {
			// The whole path is decoded before splitting, so an encoded & or = inside a value
			// becomes a separator and + becomes a space; if decoding throws, the raw path is used.
			path = URLDecoder.decode(path, "UTF-8");
		} catch (Exception e) {
			Logger2.logStackTrace(e);
		}
		
		String query = extractQuery(path);
		
		if (query == null) {
			return queryParams;
		}
		
		String[] queryPairs = query.split("[&]");
		for(String pair: queryPairs) {
			int eqPos = pair.indexOf("=");
			// eqPos > 0 drops pairs with no = and pairs with an empty name; a value keeps any
			// later = signs, and a repeated name keeps its last value.
			if (eqPos > 0) {
				String key = pair.substring(0, eqPos);
				String value = pair.substring(eqPos + 1);
				queryParams.put(key, value);
			}
		}
		return queryParams;
	}

	public static String extractQuery(String path) {
		if (StringUtils.isNotEmpty(path)) {
			// Everything after the first '?', so a value that is a link keeps its own query.
			String[] urlParts = path.trim().split("[?]", 2);
			if (urlParts.length > 1) {
				return urlParts[1];
			}	
		}
		return null;
	}
	
	public static String getParamsAfterPrefix(String url, String prefix) {
		if (StringUtils.isEmpty(url) || StringUtils.isEmpty(prefix)) {
			return null;
		}

		String regex = "";
		Pattern pattern = Pattern.compile(regex);
		String[] splitUrl = pattern.split(url);

		// Keeps the first trimmed piece that starts with the configured host; otherwise url stays
		// as given.
		for (String str : splitUrl) {
			if (StringUtils.isNotEmpty(str)) {
				if (str.trim().startsWith(AppConfig.instance.serverConfig().getXProgramHost())) {
					url = str.trim();
					break;
				}
			}
		}

		int startIndex = url.indexOf(AppConfig.instance.serverConfig().getXProgramHost() + "?params=");
		if (startIndex == -1) {
			startIndex = url.indexOf(AppConfig.instance.serverConfig().getXProgramHost() + "/?params=");
		}

		// The host must be followed directly by ?params= or /?params=, otherwise the result is
		// null.
		if (startIndex == -1) {
			return null;
		}

		String urlWithParams = getQueryParam(url, "params");

		if (StringUtils.isNotEmpty(urlWithParams)) {
			if (!urlWithParams.startsWith(prefix)) {
				return null;
			}
			// replace removes every occurrence of prefix, not only the leading one, and a params
			// value that is just prefix gives null.
			String result = urlWithParams.replace(prefix, "");
			return StringUtils.isNotEmpty(result) ? result : null;
		}

		return null;
	}

	public static String unwrapParamsUrl(String url) {
		if (StringUtils.isNotEmpty(url)) {
			String prefix = AppConfig.instance.serverConfig().getXProgramHost()+"?params=";
			int startIndex = url.indexOf(prefix);
			if (startIndex == -1) {
				prefix = AppConfig.instance.serverConfig().getXProgramHost()+"/?params=";
				startIndex = url.indexOf(prefix);
			}
			if (startIndex != -1) {
				String params = url.substring(startIndex + prefix.length());
				if (!params.startsWith("http://") && !params.startsWith("https://")) {
					return url;
				}
				return params;
			}
		}
		return url;
	}


	public static boolean isHttpUrl(String url) {
		if (StringUtils.isEmpty(url)) {
			return false;
		}
		return url.startsWith("http://") || url.startsWith("https://");
	}
	
	public static String extractParamsPart(String url) {
		String params_prefix = "?params=";
		// Unlike unwrapParamsUrl, this needs no host and returns everything after the first
		// ?params=.
		if (url != null && url.contains(params_prefix)) {
			int paramsPos = url.indexOf(params_prefix);
			return url.substring(paramsPos + params_prefix.length());
		}
		return null;
	}

	public static FileDescriber toFileDescriber(MediaFileRequest request) {
		// request must be non-null; each listed field is copied into a new describer.
		FileDescriber describer = new FileDescriber();
		describer.setName(request.getName());
		describer.setClassroomId(request.getClassroomId());
		describer.setParentDirectory(request.getParentDirectory());
		describer.setFileExtension(request.getFileExtension());
		describer.setStorageType(request.getStorageType());
		describer.setUrl(request.getUrl());
		describer.setFolder(request.isFolder());
		describer.setSize((int) request.getSize());
		describer.setCoverUrl(request.getCoverUrl());
		return describer;
	}

	public static double clampRatio(double value) {
		// Keeps value within 0.03 to 0.97; NaN fails both comparisons and is returned as is.
		if (value < 0.03) {
			return 0.03;
		} else if (value > 0.97) {
			return 0.97;
		}
		return value;
	}
}
