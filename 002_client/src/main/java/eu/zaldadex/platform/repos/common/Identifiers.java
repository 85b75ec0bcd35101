package eu.zaldadex.platform.repos.common;

import org.openrdf.model.URI;
import org.openrdf.model.impl.ValueFactoryImpl;

/**
 * Classes and properties of the repositories' metadata, all under one namespace. Their local names
 * are those of the evaluation program's metadata schema.
 */
public enum Identifiers {

    IDENTIFIER("identifier"),
    IS_LOCATED_AT("isLocatedAt"),
    SUITE_ITEM("SuiteItem"),
    HAS_DATA_ITEM("hasDataItem"),
    RAW_RESULT("RawResult"),
    INTERPRETATION("Interpretation");

    /**
     * Namespace of the metadata vocabulary.
     */
    public static final String NAMESPACE = "http://repos.zaldadex.eu/metadata#";

    private final String localName;

    private Identifiers(String localName) {
        this.localName = localName;
    }

    /**
     * @return the full URI as an RDF resource, e.g. to be used as a predicate
     */
    public URI toResource() {
        return ValueFactoryImpl.getInstance().createURI(toString());
    }

    /**
     * @return the full URI
     */
    public java.net.URI toUri() {
        return java.net.URI.create(toString());
    }

    @Override
    public String toString() {
        return NAMESPACE + localName;
    }
}
