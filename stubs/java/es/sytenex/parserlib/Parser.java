// Stand-in for the maker's parserlib Parser (not served), written from the news-detail views
// that read it, over jsoup. It cuts a news body (HTML) into ordered blocks:
// - a marker "@IMAGEN[id]", "@VIDEO[id]" or "@AUDIO[id]" (also with "@@", options after a comma
//   ignored) becomes an IMAGE, VIDEO or AUDIO element holding the id; any other "@WORD[id]"
//   becomes UNKNOWN, except "@FOTOGALERIA[...]" and "@NOTICIA[...]", which stay in the text for
//   the app to read;
// - the HTML between markers becomes TEXT elements (tags closed again, empty parts dropped), in
//   which each bare http(s) link in the text is put between the characters U+0082 and U+0083,
//   the link marker the text view turns into an anchor. Links already inside <a>, embedded posts
//   (blockquote), iframes, scripts and styles are left as they are.
package es.sytenex.parserlib;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Parser {

    private static final Pattern MARKER = Pattern.compile("@{1,2}([A-Z]+)\\[([^\\]<]*)\\]");
    private static final List<String> TEXT_MARKERS = Arrays.asList("FOTOGALERIA", "NOTICIA");
    private static final Pattern LINK = Pattern.compile("https?://[^\\s<>\"\\u0082\\u0083]+");
    private static final List<String> NO_LINKS = Arrays.asList("a", "blockquote", "iframe", "script", "style");

    private Parser() {
    }

    /**
     * Returns the body's blocks in document order. The id of each image or multimedia element is
     * also added to ids, in the same order.
     */
    public static List<ParsedElement> getParsedElements(String html, List<String> ids) {
        List<ParsedElement> elements = new ArrayList<>();
        Document document = Jsoup.parseBodyFragment(html);
        document.outputSettings().prettyPrint(false);
        StringBuilder text = new StringBuilder();
        for (Node node : document.body().childNodes()) {
            String outer = node.outerHtml();
            Matcher matcher = MARKER.matcher(outer);
            int from = 0;
            while (matcher.find()) {
                ParsedElement.ParsedElementType type = markerType(matcher.group(1));
                if (type != null) {
                    text.append(outer, from, matcher.start());
                    addText(elements, text);
                    String id = matcher.group(2).split(",")[0].trim();
                    elements.add(new ParsedElement(type, id));
                    if (ids != null) {
                        ids.add(id);
                    }
                    from = matcher.end();
                    // The rest of a block cut by a marker opens that block again (same tag and
                    // attributes), so "<p>a @VIDEO[1] b</p>" keeps "b" in a paragraph.
                    text.append(startTag(node));
                }
            }
            text.append(outer.substring(from));
        }
        addText(elements, text);
        return elements;
    }

    private static String startTag(Node node) {
        if (!(node instanceof Element)) {
            return "";
        }
        Element empty = ((Element) node).shallowClone();
        String html = empty.outerHtml();
        String end = "</" + empty.tagName() + ">";
        return html.endsWith(end) ? html.substring(0, html.length() - end.length()) : "";
    }

    private static ParsedElement.ParsedElementType markerType(String word) {
        switch (word) {
            case "IMAGEN":
                return ParsedElement.ParsedElementType.IMAGE;
            case "VIDEO":
                return ParsedElement.ParsedElementType.VIDEO;
            case "AUDIO":
                return ParsedElement.ParsedElementType.AUDIO;
            default:
                return TEXT_MARKERS.contains(word) ? null : ParsedElement.ParsedElementType.UNKNOWN;
        }
    }

    /** Adds the gathered HTML as a TEXT element when it shows anything, and empties it. */
    private static void addText(List<ParsedElement> elements, StringBuilder text) {
        Document fragment = Jsoup.parseBodyFragment(text.toString());
        fragment.outputSettings().prettyPrint(false);
        text.setLength(0);
        Element body = fragment.body();
        boolean hasText = !body.text().replace('\u00a0', ' ').trim().isEmpty();
        if (hasText || !body.select("img, iframe, blockquote, video, audio, embed, object").isEmpty()) {
            markLinks(body);
            elements.add(new ParsedElement(ParsedElement.ParsedElementType.TEXT, body.html()));
        }
    }

    private static void markLinks(Node node) {
        if (node instanceof TextNode) {
            TextNode textNode = (TextNode) node;
            Matcher matcher = LINK.matcher(textNode.getWholeText());
            StringBuffer marked = new StringBuffer();
            boolean found = false;
            while (matcher.find()) {
                // Closing punctuation after a link belongs to the sentence, not to the link.
                String link = matcher.group().replaceAll("[.,;:!?)]+$", "");
                String rest = matcher.group().substring(link.length());
                matcher.appendReplacement(marked, Matcher.quoteReplacement("\u0082" + link + "\u0083" + rest));
                found = true;
            }
            if (found) {
                matcher.appendTail(marked);
                textNode.text(marked.toString());
            }
        } else if (!(node instanceof Element) || !NO_LINKS.contains(((Element) node).normalName())) {
            for (Node child : new ArrayList<>(node.childNodes())) {
                markLinks(child);
            }
        }
    }
}
