package eu.zaldadex.domain.sst.controller.toolresults;

import java.net.URL;

/**
 * Where the tool put the results of one attempt.
 */
public class AttemptResults {

    private URL resultsLocation;

    public URL getResultsLocation() {
        return resultsLocation;
    }

    public void setResultsLocation(URL resultsLocation) {
        this.resultsLocation = resultsLocation;
    }
}
