// Stand-in for the maker's parserlib ParsedElement (not served): one block of a news body as
// Parser returns it. TEXT holds HTML; IMAGE, AUDIO, VIDEO and UNKNOWN hold the id of the image or
// multimedia item the body's marker names.
package es.sytenex.parserlib;

public class ParsedElement {

    public enum ParsedElementType {
        TEXT,
        IMAGE,
        AUDIO,
        VIDEO,
        /** A multimedia marker that does not say whether it is audio or video. */
        UNKNOWN
    }

    private final ParsedElementType type;
    private final String content;

    ParsedElement(ParsedElementType type, String content) {
        this.type = type;
        this.content = content;
    }

    public ParsedElementType getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
