/*
 * Splits an HTML string into an ordered list of HtmlTextType entries: plain HTML fragments, tweet
 * ids, Instagram post ids, and iframe src values for YouTube or Facebook embeds. getHtmlTextTypes
 * parses the text with Jsoup and walks the top-level children of the body in document order. Any
 * child that contains a blockquote is handed to parseSocialNetworks, which appends to the same
 * list. Other children have their first iframe cut out, and the rest of their markup is kept as
 * HTML. An exception while handling one child skips only that child.
 */
package es.sytenex.playradio.Util.Html;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlTextTypeUtil {

    /**
     * Top-level center elements go to the blockquote check before the empty-markup check; other
     * elements are checked the other way round.
     */
    private final static String mTagCenter = "center";

    private final static String mTagBlockQuote = "blockquote";

    private final static String mTwitterBlockQuoteClass = "twitter-tweet";

    private final static String mTwitterVideoBlockQuoteClass = "twitter-video";

    private final static String mTwitterUrlStatusDelimiter = "/status/";

    private final static String mInstagramBlockQuoteClass = "instagram-media";

    private final static String mInstagramUrlStatusDelimiter = "/status/";

    /**
     * Analiza el texto html para separarlo en elementos HtmlTexType según el tipo de texto
     *
     * @param htmlText
     * @return
     */
    public static List<HtmlTextType> getHtmlTextTypes(String htmlText) {

        List<HtmlTextType> htmlTextTypes = new ArrayList<>();

        // Jsoup.parse builds an html/head/body skeleton around a fragment, so body() is normally
        // present; the document's own children are the fallback.
        Document doc = Jsoup.parse(htmlText);

        Elements pElements = null;

        if (doc.body() != null) {
            pElements = doc.body().children();
        } else {
            pElements = doc.children();
        }

        // The for-each keeps its own iterator, so the later reassignments of pElements inside the
        // loop do not change which elements are visited.
        for (Element e : pElements) {

            try {

                // Tweet y Texto plano
                if (e.tagName().equals(mTagCenter)) {
                    // getElementsByTag searches the element itself and all of its descendants, so
                    // a blockquote nested at any depth sends the whole center element down the
                    // social-network path.
                    pElements = e.getElementsByTag(mTagBlockQuote);
                    if (pElements != null && !pElements.isEmpty()) {
                        parseSocialNetworks(pElements, htmlTextTypes, e);
                    } else {
                        // Es texto HTML solo si no está vacío
                        if (!e.toString().isEmpty() && !e.toString().equals("<p></p>")) {
                            HtmlTextType htmlTextType = new HtmlTextType(HtmlTextType.TYPE_HTML, e.toString());
                            htmlTextTypes.add(htmlTextType);
                        }
                    }

                } else {
                    // Si el contenido no está vacío
                    if (!e.toString().isEmpty() && !e.toString().equals("<p></p>")) {
                        // Se comprueba el caso Tweet
                        pElements = e.getElementsByTag(mTagBlockQuote);
                        if (pElements != null && !pElements.isEmpty()) {
                            parseSocialNetworks(pElements, htmlTextTypes, e);
                        } else {
                            // Tratar el vídeo de youtube
                            boolean isYoutubeVideo = false;
                            boolean isFacebookVideo = false;
                            String originalIframe = e.toString();
                            // A paragraph that holds only a non-breaking space is skipped without
                            // adding anything.
                            if (originalIframe.equals("<p> &nbsp;</p>")) {
                                continue;
                            }
                            // The element is parsed again from its own markup so that
                            // select("iframe") finds the first iframe anywhere inside it.
                            Document docIframe = Jsoup.parse(originalIframe);
                            Element firstIframe = docIframe.select("iframe").first();

                            String youtubeVideoId = null;
                            if (firstIframe != null) {
                                String resultVideo = firstIframe.toString();
                                String v = firstIframe.attr("src");
                                // The value later stored for the video entry is the whole src
                                // attribute, not an id cut out of it.
                                youtubeVideoId = v;
                                // YouTube is detected from the src alone, while Facebook is
                                // detected anywhere in the iframe's serialized markup.
                                if (v != null && v.contains("youtube")) {
                                    // The iframe's serialization is removed from the element's
                                    // markup, then any leftover closing tag, so the surrounding
                                    // content survives as HTML.
                                    originalIframe = originalIframe.replace(resultVideo, "");
                                    originalIframe = originalIframe.replace("</iframe>", "");
                                    isYoutubeVideo = true;
                                } else if(v != null && resultVideo.contains("facebook")) {
                                    originalIframe = originalIframe.replace(resultVideo, "");
                                    originalIframe = originalIframe.replace("</iframe>", "");
                                    isFacebookVideo = true;
                                }
                            }

                            // The remaining markup is added before the video entry. For example, a
                            // paragraph with some text and a YouTube iframe yields an HTML entry
                            // for the paragraph and then a TYPE_YOUTUBE entry holding the src.
                            if (originalIframe != null && !originalIframe.isEmpty()) {
                                HtmlTextType htmlTextType1 = new HtmlTextType(HtmlTextType.TYPE_HTML, originalIframe);
                                htmlTextTypes.add(htmlTextType1);
                            }

                            if(isYoutubeVideo) {
                                HtmlTextType htmlTextType2 = new HtmlTextType(HtmlTextType.TYPE_YOUTUBE, youtubeVideoId);
                                htmlTextTypes.add(htmlTextType2);
                            } else if(isFacebookVideo) {
                                HtmlTextType htmlTextType2 = new HtmlTextType(HtmlTextType.TYPE_FACEBOOK, youtubeVideoId);
                                htmlTextTypes.add(htmlTextType2);
                            }

                        }
                    }
                }
            } catch (Exception ex) {

            }
        }

        return htmlTextTypes;
    }

    /**
     * Classifies each blockquote found in the top-level element e. An unrecognised blockquote
     * falls back to e's full markup, so an element with several such blockquotes adds that HTML
     * once for each of them.
     */
    private static void parseSocialNetworks(Elements pElements, List<HtmlTextType> htmlTextTypes, Element e) {
        for (Element elementTweet : pElements) {
            // A tweet needs either Twitter class name and a "/status/" path somewhere in the
            // blockquote's serialized markup.
            if (elementTweet != null && elementTweet.toString() != null &&
                    (elementTweet.toString().contains(mTwitterBlockQuoteClass) ||
                            elementTweet.toString().contains(mTwitterVideoBlockQuoteClass)) &&
                    elementTweet.toString().contains(mTwitterUrlStatusDelimiter)) {
                String innerElement = elementTweet.toString();
                // The id runs from just after the first "/status/" to the last double quote in the
                // whole blockquote. For example, if the status link ending "/status/123?ref_src=x"
                // is the last quoted attribute, the cut is "123?ref_src=x". If the last quote
                // comes before the delimiter, substring throws and the caller skips the element.
                String tweetId = innerElement.substring(innerElement.indexOf(mTwitterUrlStatusDelimiter) + mTwitterUrlStatusDelimiter.length(), innerElement.lastIndexOf("\""));
                // Quote entities and backslashes that fall inside the cut are removed from the id.
                tweetId = tweetId.replace("&quot;", "");
                tweetId = tweetId.replace("\\", "");
                if (tweetId != null && !tweetId.isEmpty()) {
                    if(tweetId.contains("?")) {
                        // The query string is dropped, so "123?ref_src=x" becomes "123".
                        tweetId = tweetId.substring(0, tweetId.indexOf("?"));
                    }
                    HtmlTextType htmlTextType1 = new HtmlTextType(HtmlTextType.TYPE_TWEET, tweetId);
                    htmlTextTypes.add(htmlTextType1);
                } else {
                    // Es texto HTML solo si no está vacío
                    if (!e.toString().isEmpty() && !e.toString().equals("<p></p>")) {
                        HtmlTextType htmlTextType = new HtmlTextType(HtmlTextType.TYPE_HTML, e.toString());
                        htmlTextTypes.add(htmlTextType);
                    }
                }
            } else if(elementTweet != null && elementTweet.toString() != null && elementTweet.toString().contains(mInstagramBlockQuoteClass)) {
                Elements pElementsLinks = elementTweet.getElementsByTag("a");
                if (pElementsLinks != null && !pElementsLinks.isEmpty()) {
                    Element elementLink = pElementsLinks.get(0);
                    String originalLink = elementLink.attr("href");
                    // A link with no href adds nothing, not even the HTML fallback.
                    if (originalLink != null && !originalLink.isEmpty()) {
                        Pattern pattern = Pattern.compile(".*www.instagram.com/p/([^/]*)/.*");
                        Matcher matcher = pattern.matcher(originalLink);
                        // The pattern has exactly one group, so the groupCount test always passes
                        // once find() succeeds.
                        if (matcher.find() && matcher.groupCount() > 0) {
                            String instagramPostId = matcher.group(1);
                            HtmlTextType htmlTextType1 = new HtmlTextType(HtmlTextType.TYPE_INSTAGRAM, instagramPostId);
                            htmlTextTypes.add(htmlTextType1);
                        } else {
                            // Es texto HTML solo si no está vacío
                            if (!e.toString().isEmpty() && !e.toString().equals("<p></p>")) {
                                HtmlTextType htmlTextType = new HtmlTextType(HtmlTextType.TYPE_HTML, e.toString());
                                htmlTextTypes.add(htmlTextType);
                            }
                        }
                    }
                } else {
                    // Es texto HTML solo si no está vacío
                    if (!e.toString().isEmpty() && !e.toString().equals("<p></p>")) {
                        HtmlTextType htmlTextType = new HtmlTextType(HtmlTextType.TYPE_HTML, e.toString());
                        htmlTextTypes.add(htmlTextType);
                    }
                }
            }  else {
                // Es texto HTML solo si no está vacío
                if (!e.toString().isEmpty() && !e.toString().equals("<p></p>")) {
                    HtmlTextType htmlTextType = new HtmlTextType(HtmlTextType.TYPE_HTML, e.toString());
                    htmlTextTypes.add(htmlTextType);
                }
            }
        }
    }
}
