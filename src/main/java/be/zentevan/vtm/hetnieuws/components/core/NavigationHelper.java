/*
 * Builds intents for the article detail screen, the video player and the news dashboard, and
 * starts detail screens. openNewsDetail picks the target from the detail type. For non-video types
 * it stores the article list and thumbnail drawable in the TransitionHelper singleton for the
 * detail screen, and for news on API 22 or later it adds a shared-element transition. handleUrl
 * turns vtm and vtmnieuws links into intents using the link's host and last path segment.
 */
package be.zentevan.vtm.hetnieuws.components.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.ImageView;

import be.zentevan.vtm.hetnieuws.ui.news.DetailActivity;
import be.zentevan.vtm.hetnieuws.ui.news.NewsActivity;
import be.zentevan.vtm.hetnieuws.ui.video.VideoPlayerActivity;

import co.selrania.android.medi.tv.model.database.entity.Article;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class NavigationHelper {
  public static final int TYPE_NEWS = 0;
  public static final int TYPE_VIDEO = 1;
  public static final int TYPE_SEARCH = 2;
  public static final int TYPE_RELATED = 3;
  public static final int TYPE_BOOKMARKS = 4;
  public static final String SCHEME_NIEUWS = "vtmnieuws";

  /**
   * Limits the int parameters to these five constants when lint runs; with SOURCE retention
   * nothing is kept at runtime.
   */
  @Retention(RetentionPolicy.SOURCE)
  @IntDef({ TYPE_NEWS,
    TYPE_VIDEO,
    TYPE_SEARCH,
    TYPE_RELATED,
    TYPE_BOOKMARKS
  })
  public @interface DetailType {}

  @Nullable
  public static void openNewsDetail(Activity activity,
                                    @DetailType int type,
                                    Article article,
                                    View thumbImage,
                                    View playButtonView,
                                    View titleText,
                                    List<Article> articleList) {
    String newsId = article.getId();
    // Every type except TYPE_VIDEO, including search, related and bookmarks, opens DetailActivity.
    Intent intent = (TYPE_VIDEO != type) ? getNewsDetailIntent(activity, newsId) : getVideoPlayerIntent(activity, newsId);

    // The list and drawable are handed over only to DetailActivity, which takes them; the video
    // player never does, so a list left for it would reach the next DetailActivity.
    if (TYPE_VIDEO != type) {
      if (articleList != null) {
        // indexOf returns -1 when the article is not in the list, and that -1 is stored as the
        // index.
        TransitionHelper.getInstance().setListItems(articleList, articleList.indexOf(article));
      } else {
        // Without a list, a one-item list with index 0 is stored, so the detail screen still has
        // its article.
        List<Article> articles = new ArrayList<Article>();
        articles.add(article);
        TransitionHelper.getInstance().setListItems(articles, 0);
      }
      // For non-video types thumbImage must be an ImageView, or this cast throws
      // ClassCastException.
      ImageView imageView = (ImageView) thumbImage;
      // The drawable is passed on only when the image has no background. Otherwise null is stored,
      // which clears any earlier drawable.
      if (imageView.getBackground() == null) {
        TransitionHelper.getInstance().setDrawable(imageView.getDrawable());
      } else {
        TransitionHelper.getInstance().setDrawable(null);
      }
    }
    // Each transition name ends with the article id; for id "42" the names are "headerThumb42",
    // "btnPlay42" and "title42". The destination views need matching names for the transition to
    // pair them.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && type == TYPE_NEWS) {
      ActivityOptionsCompat options = null;
      // The play button joins the transition only when it is visible.
      if (playButtonView.getVisibility() == View.VISIBLE) {
        options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, Pair.create(thumbImage, "headerThumb" + newsId), Pair.create(playButtonView, "btnPlay" + newsId), Pair.create(titleText, "title" + newsId));
      } else {
        options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, Pair.create(thumbImage, "headerThumb" + newsId), Pair.create(titleText, "title" + newsId));
      }
      ActivityCompat.startActivity(activity, intent, options.toBundle());
    } else {
      ActivityCompat.startActivity(activity, intent, null);
    }
  }

  @NonNull
  public static Intent getVideoPlayerIntent(Context context, String videoId) {
    Intent videoIntent = new Intent(context, VideoPlayerActivity.class);
    videoIntent.putExtra(VTMVideoPlayerFragment.Companion.getARGUMENTS_VIDEO_ID(), videoId);
    return videoIntent;
  }

  @NonNull
  public static Intent getNewsDetailIntent(Context context, String newsId) {
    Intent newsIntent = new Intent(context, DetailActivity.class);
    // The single article id goes under the "NewsIds" extra.
    newsIntent.putExtra("NewsIds", newsId);
    return newsIntent;
  }

  public static Intent handleUrl(Context context, String url) {
    Uri uri = Uri.parse(url);
    if ("vtm".equals(uri.getScheme()) || SCHEME_NIEUWS.equals(uri.getScheme())) {
      String host = uri.getHost();
      String lastSegment = uri.getLastPathSegment();
      return getIntentFromUrl(context, host, lastSegment);
    }
    return null;
  }

  @Nullable
  public static Intent getIntentFromUrl(Context context, String host, String lastSegment) {
    // A switch on a null String throws NullPointerException, so a missing host returns null first.
    if (host == null) {
      return null;
    }
    switch (host) {
      case "article":
      case "itemdetail":
        return getNewsDetailIntent(context, lastSegment);
      case "videoplayer":
        return getVideoPlayerIntent(context, lastSegment);
      case "dashboard":
        return getNewsActivityIntent(context);
      default:
        return null;
    }
  }

  private static Intent getNewsActivityIntent(Context context) {
    Intent intent = new Intent(context, NewsActivity.class);
    // With CLEAR_TOP plus SINGLE_TOP, an existing NewsActivity in the task is kept: activities
    // above it are closed and it receives the intent through onNewIntent instead of being
    // recreated.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    return intent;
  }
}
