/*
 * Carries a search URL string, kept as passed to the constructor with no validation or setter.
 */
package es.sytenex.playradio.Event;

public class ProgramaSearchFragmentEvent {

    private String mSearchUrl;

    public ProgramaSearchFragmentEvent(String searcUrl){
        mSearchUrl = searcUrl;
    }

    public String getSearchUrl() {
        return mSearchUrl;
    }
}
