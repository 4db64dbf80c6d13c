/*
 * Finds URLs in message text, opens them, and scrapes web pages for link previews. extractLinks
 * runs a regex on a background scheduler and hands the list to a LinkCallback on the main thread.
 * openLinks then sends a single link straight to openLink and several links to LinkChooserDialog.
 * For previews, fetchLinkInfo blocks and returns a nested map, while fetchLinkExtras wraps
 * parseLink in an Observable and may swap the image for the site's favicon. Both scrapers share
 * the first-image search and read title and cover from script variables through extractBetween.
 */
package org.ixnozo.blackboard.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.common.module.AppExecutors;
import com.common.module.region.DensityUtils;
import com.talroro.imageloader.ImageLoader;
import com.ixravel.commons.AppConfig;
import com.ixravel.commons.Callback;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.StringUtils;
import com.ixravel.coremedia.core.Starter;
import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.Extras;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.MainApplication;
import org.ixnozo.blackboard.android.ui.adapter.ItemAdapter;
import org.ixnozo.blackboard.android.ui.adapter.ItemViewHolder;

public class LinkUtils {

  /**
   * Receives the links found by extractLinks, always on the main thread.
   */
  public static interface LinkCallback {
    void onLinksSelected(List<String> links);
  }

  /**
   * Check if the content contains a formatted url string.
   * 
   * @return true if the message contains a formatted url string.
   */
  public static boolean containsUrl(String content) {
    return content.contains("http://") || content.contains("https://") || content.contains("www.");
  }

  /**
   * Extract url from the text.
   * 
   * @param content
   *          the format of string should follow Html format.
   * @param callback
   *          receives the list of all links in the text on the main thread. <br/>
   *          The list may be empty.
   */
  public static void extractLinks(final String content, final LinkCallback callback) {
    // Null content returns without calling the callback. Non-null content with no URL still
    // delivers an empty list.
    if (content == null) {
      return;
    }
    Observable.<List<String>>create(emitter -> {
        List<String> links = new ArrayList<>();
        if (content.contains("http://") || content.contains("https://") || content.contains("www.")) {
          Pattern CONTENT_REGEX_URL = Pattern
            .compile("(((http|ftp|https|file)://)|((?<!((http|ftp|https|file)://))www\\.))\\S+?\\.\\S+(?=(\\[|[\\u4e00-\\u9fa5]|&nbsp;|\\s|　|<br />|$|[<>]))",
                Pattern.CASE_INSENSITIVE);
          Matcher m = CONTENT_REGEX_URL.matcher(content);

          for (int i = 0; i < content.length(); i++) {
            if (m.find()) {
              String group = m.group();
              links.add(group);
              i = m.start() + group.length();
            }
          }
        }
        // Emits exactly one list per call, possibly empty.
        emitter.onNext(links);
    }).subscribeOn(AppExecutors.getScheduler()).observeOn(AndroidSchedulers.mainThread()).subscribe(links -> {
        // With a null callback the scan still runs, but the result is dropped.
        if (callback != null) {
          callback.onLinksSelected(links);
        }
    });
  }

  public static void openLinks(Context context, List<String> links) {
    // Copy mode is off here, so each link opens exactly as given.
    openLinks(context, links, false);
  }

  public static void openLinks(Context context, List<String> links, boolean copyMode) {
    if (links == null || links.isEmpty()) {
      return;
    }

    if (links.size() == 1) {
      String url = links.get(0);
      // In copy mode, a link that ContentUtils.isUrlAllowed rejects is replaced by the configured
      // message URL.
      url = copyMode && !ContentUtils.isUrlAllowed(links.get(0)) ? AppConfig.instance.messageUrl() : url;
      openLink(context, url);
      return;
    }

    // Two or more links go to the chooser. copyMode is read when the user clicks a row, and
    // updateLinks fills the list the adapter already holds.
    LinkChooserDialog dlg = new LinkChooserDialog(context);
    dlg.copyMode = copyMode;
    dlg.updateLinks(links);
    dlg.show();
  }

  /**
   * Open the link.
   */
  public static void openLink(Context context, String url) {
    ContentUtils.openUrl(context, url);
  }

  /**
   * 从网页中提取链接信息
   */
  public static LinkedHashMap<String, Object> fetchLinkInfo(String url) {
    LinkedHashMap<String, Object> json = new LinkedHashMap<String, Object>();
    LinkedHashMap<String, Object> link = new LinkedHashMap<String, Object>();
    // Fallback title. It is kept if the fetch fails, or if a page on the special host has no title
    // variable.
    String title = MainApplication.installExceptionHandler().getString(R.string.click_open_link);
    String image = "";
    if (url.startsWith("www.")) {
      url = "http://" + url;
    }

    try {
      // Blocking fetch with a 20-second timeout, so this must run off the main thread.
      Document doc = org.jsoup.Jsoup.connect(url).timeout(20000).get();
      Elements imgs = doc.select("img");
      for (Element img : imgs) {
        image = StringHelper.isEmpty(img.attr("src")) ? img.attr("data-src") : img.attr("src");
        if (StringHelper.isEmpty(image)) {
          continue;
        }
        if (image.startsWith("//")) {
          image = "http:" + image;
        }
        break;
      }
      // Pages on this host keep the title and cover in script variables. These are read from the
      // serialized HTML and replace the defaults only when non-empty. All other pages use the
      // document title.
      if (url.contains("mp.weixin.qq.com")) {
        String result = doc.toString();
        String msg_title = extractWeixinTitle(result);
        String msg_cdn_url = extractWeixinCoverUrl(result);
        if (StringUtils.isNotEmpty(msg_title)) {
          title = msg_title;
        }
        if (StringUtils.isNotEmpty(msg_cdn_url)) {
          image = msg_cdn_url;
        }
      } else {
        title = doc.title();
      }
      return buildLinkMap(json, link, url, title, image);
    } catch (Exception e) {
      // The exception is only logged. The method then returns a map with the url, the fallback
      // title and any image found before the failure.
      Logger2.logStackTrace(e);
    } finally {
      buildLinkMap(json, link, url, title, image);
    }
    return buildLinkMap(json, link, url, title, image);
  }

  /**
   * 从网页中提取链接信息
   */
  public static Observable<Extras.ExtrasLink> fetchLinkExtras(String url) {
    // Null becomes empty so the startsWith check below cannot throw.
    if (StringUtils.isEmpty(url)) {
      url = StringUtils.EMPTY;
    }
    if (url.startsWith("www.")) {
      url = "http://" + url;
    }

    final String dstUrl = url;
    // The work runs on subscription, on whatever scheduler the caller picks. parseLink reports a
    // failure through its callback into tx, because the lambda cannot assign a captured local.
    return Observable.create(emitter -> {
        Throwable[] tx = new Throwable[1];
        Extras.ExtrasLink extrasLinkEx = parseLink(dstUrl, new Callback<Throwable>() {
          @Override
          public void execute(Throwable failure) {
            tx[0] = failure;
          }
        });

        // new URL throws for an address it cannot parse, and a throw inside this lambda ends the
        // stream with an error.
        String host = new URL(dstUrl).getHost();
        String icon = "https://" + (host.startsWith("www.") ? host : "www." + host) + "/favicon.ico";
        // The favicon replaces the scraped image only when the image loader returns a 128x128
        // bitmap for it and parsing succeeded.
        if (ImageLoader.getInstance().loadBitmap(Starter.getContext(), icon, 128, 128) != null && extrasLinkEx != null) {
          extrasLinkEx.setImage(icon);
        }

        // Emits one value or one error and never calls onComplete.
        if (extrasLinkEx != null) {
          emitter.onNext(extrasLinkEx);
        } else if(tx[0]!=null){
          emitter.onError(tx[0]);
        }
    });
  }

  /**
   * Fetches with an 8-second timeout. On any exception it passes the exception to failure and
   * returns null. Otherwise it returns an ExtrasLink whose url is dstUrl as passed, not fetchUrl.
   */
  private static Extras.ExtrasLink parseLink(String dstUrl, Callback<Throwable> failure) {

    String title = StringUtils.EMPTY;
    String content = StringUtils.EMPTY;
    String image = StringUtils.EMPTY;

    String fetchUrl = dstUrl;
    if (fetchUrl.startsWith("www.")) {
      fetchUrl = "http://" + fetchUrl;
    }

    try {
      Document doc = org.jsoup.Jsoup.connect(fetchUrl).timeout(8000).get();
      Elements imgs = doc.select("img");
      for (Element img : imgs) {
        image = StringHelper.isEmpty(img.attr("src")) ? img.attr("data-src") : img.attr("src");
        if (StringHelper.isEmpty(image)) {
          continue;
        }
        // An image whose parent style contains "none" is skipped and the search continues. If
        // every image is skipped, image keeps the last value read, without the "http:" prefix.
        if (!img.parent().attr("style").contains("none")) {
          image = image.startsWith("//") ? "http:" + image : image;
          break;
        }
      }

      if (fetchUrl.contains("mp.weixin.qq.com")) {
        String result = doc.toString();
        String msg_title = extractWeixinTitle(result);
        String msg_cdn_url = extractWeixinCoverUrl(result);
        if (StringUtils.isNotEmpty(msg_title)) {
          title = msg_title;
        }
        if (StringUtils.isNotEmpty(msg_cdn_url)) {
          image = msg_cdn_url;
        }
        // For this host the content line is the text of the js_name element, not a meta
        // description.
        content = getAuthorName(doc);
      } else {
        title = doc.title().trim();
        content = getMetaDescription(doc);
      }

    } catch (Exception e) {
      failure.execute(e);
      return null;
    }

    Extras.ExtrasLink linkObject = new Extras.ExtrasLink();
    // An empty title falls back to a resource string, so the preview always has a title.
    linkObject.setTitle(StringUtils.isEmpty(title) ? DensityUtils.getString(R.string.view_link) : title);
    linkObject.setContent(content);
    linkObject.setImage(image);
    linkObject.setUrl(dstUrl);

    return linkObject;
  }

  /**
   * 提取微信文章的主图
   */
  private static String extractWeixinCoverUrl(String html) {
    final String pattern = "var msg_cdn_url = \"";
    return extractBetween(html, pattern);
  }

  /**
   * 提取微信文章的标题
   */
  private static String extractWeixinTitle(String html) {
    final String pattern = "var msg_title = \"";
    return extractBetween(html, pattern);
  }

  /**
   * 微信文章提取公众号名称
   */
  private static String getAuthorName(Document doc) {
    Element element = doc.getElementById("js_name");
    if (element == null) {
      return StringUtils.EMPTY;
    }
    if (element.text() != null) {
      return element.text().trim();
    }
    return StringUtils.EMPTY;
  }

  /**
   * Returns the trimmed text between the first quote at or after the marker and the first
   * quote-semicolon after it. Because each marker ends in a quote, 'var msg_title = "Hi";' yields
   * "Hi". A missing marker or terminator gives "".
   */
  private static String extractBetween(String text, String pattern) {
    if (StringUtils.isNotEmpty(text) && StringUtils.isNotEmpty(pattern)) {
      int first = text.indexOf(pattern);
      if (first > -1) {
        int second = text.indexOf("\"", first);
        int third = text.indexOf("\";", first);
        if (second > -1 && third > -1) {
          return text.substring(second + 1, third).trim();
        }
      }
    }
    return "";
  }

  private static String getMetaDescription(Document doc) {
    // Returns the trimmed content of the first meta tag whose name is exactly "description". The
    // match is case-sensitive, and no such tag gives empty.
    org.jsoup.select.Elements elements = doc.getElementsByTag("meta");
    if (elements == null) {
      return StringUtils.EMPTY;
    }
    for (int i = 0; i < elements.size(); i++) {
      org.jsoup.nodes.Element element = elements.get(i);
      if ("description".equals(element.attr("name"))) {
        return element.attr("content").trim();
      }
    }
    return StringUtils.EMPTY;
  }

  /**
   * Produces {link={url, title, image}}. Both maps are changed in place, so repeated calls
   * overwrite the same keys.
   */
  private static LinkedHashMap<String, Object> buildLinkMap(LinkedHashMap<String, Object> json,
      Map<String, Object> link, String url, String title, String image) {
    link.put("url", url);
    link.put("title", title);
    link.put("image", image);
    json.put("link", link);
    return json;
  }

  /**
   * Dialog listing several links. The links list is the adapter's backing list, so updateLinks
   * changes it in place rather than replacing it.
   */
  public static class LinkChooserDialog extends AlertDialog {

    private List<String> links = new ArrayList<String>();
    private ItemAdapter<String> adapter;
    private ListView listView;
    private boolean copyMode;

    LinkChooserDialog(Context context) {
      super(context, R.style.generalDialogStyle);
      this.initView(context);
    }

    public void updateLinks(List<String> links) {
      this.links.clear();
      this.links.addAll(links);
      adapter.notifyDataSetChanged();
    }

    private void initView(final Context context) {
      // The inflated ListView is only set as content in show(). Each row's tag holds its URL,
      // which the click handler reads.
      listView = (ListView) LayoutInflater.from(context).inflate(R.layout.dialog_choose_link, null);
      adapter = new ItemAdapter<String>(context, R.layout.item_link, links) {
        @Override
        protected void convert(ItemViewHolder viewHolder, String item) {
          viewHolder.getView(R.id.tv).setTag(item);
          viewHolder.setText(R.id.tv, item);
          viewHolder.setOnClickListener(R.id.tv, v -> {
            EventDispatcher.onViewClick(v);
            openLinkOnClick(context, v);
          });
        }

        // Applies the same copy-mode substitution as openLinks, opens the URL and closes the
        // dialog.
        final void openLinkOnClick(Context context, View view) {
          String url = view.getTag() + "";
          url = copyMode && !ContentUtils.isUrlAllowed(url) ? AppConfig.instance.messageUrl() : url;
          openLink(context, url);
          dismiss();
        }
      };
      listView.setAdapter(adapter);
    }

    @Override
    public void show() {
      super.show();

      // Runs after super.show(), once the window exists. Height is 50dp per link, capped at half
      // the screen height. At density 2, three links give 300px, and 20 links on a 1920px screen
      // give 960px.
      WindowManager.LayoutParams lp = this.getWindow().getAttributes();
      int height = this.links.size() * ContentUtils.dpToPx(MainApplication.installExceptionHandler(), 50);
      lp.height = height > ScreenUtils.getScreenHeight(MainApplication.installExceptionHandler()) / 2 ? ScreenUtils
        .getScreenHeight(MainApplication.installExceptionHandler()) / 2 : height;
      lp.gravity = Gravity.CENTER;
      this.getWindow().setAttributes(lp);
      this.setContentView(listView);
    }
  }
}
