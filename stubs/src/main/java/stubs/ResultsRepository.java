package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.mail.BodyPart;
import javax.mail.internet.ContentDisposition;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.openrdf.model.Model;
import org.openrdf.model.Statement;
import org.openrdf.model.ValueFactory;
import org.openrdf.model.impl.LinkedHashModel;
import org.openrdf.model.impl.ValueFactoryImpl;
import org.openrdf.query.BindingSet;
import org.openrdf.query.QueryLanguage;
import org.openrdf.query.TupleQuery;
import org.openrdf.query.TupleQueryResult;
import org.openrdf.repository.Repository;
import org.openrdf.repository.RepositoryConnection;
import org.openrdf.repository.sail.SailRepository;
import org.openrdf.rio.RDFFormat;
import org.openrdf.rio.Rio;
import org.openrdf.sail.memory.MemoryStore;

/**
 * STAND-IN of the results repository, for runs and tests on this machine. It keeps raw results
 * and interpretations in memory, each as RDF/XML metadata and zip data, under
 * {base}/results and {base}/interpretations:
 * POST a collection (multipart parts "metadata" and "data"); GET, PUT and DELETE {collection}/{id};
 * GET {id}/suite (the zip's metadata.rdf), {id}/suite/{suiteItem}/item/{dataItem} and
 * {id}/suite/{suiteItem}/component/{type}; GET {collection}?pattern=P[&type=T] runs the SPARQL
 * group graph pattern P, in which ?result stands for the artifact, over the collection's metadata.
 * Start: java stubs.ResultsRepository [port] (default 8082).
 */
public class ResultsRepository {

    static final String NS = "http://repos.zaldadex.eu/metadata#";

    private static final ValueFactory VF = ValueFactoryImpl.getInstance();

    private final Map<String, Map<String, Model>> metadata = new ConcurrentHashMap<String, Map<String, Model>>();

    private final Map<String, byte[]> data = new ConcurrentHashMap<String, byte[]>();

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8082).getAddress().getPort();
        System.out.println("Results repository stand-in at http://localhost:" + port + "/rrs-web/");
    }

    /**
     * Starts a new, empty repository on the loopback port (0 picks a free one).
     */
    public static HttpServer start(int port) throws IOException {
        final ResultsRepository repository = new ResultsRepository();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                repository.handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
            }
        });
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws Exception {
        List<String> path = new ArrayList<String>();
        for (String segment : exchange.getRequestURI().getRawPath().split("/"))
            if (!segment.isEmpty())
                path.add(URLDecoder.decode(segment, "UTF-8"));
        int c = Math.max(path.lastIndexOf("results"), path.lastIndexOf("interpretations"));
        if (c < 0) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String collection = path.get(c);
        List<String> rest = path.subList(c + 1, path.size());
        metadata.putIfAbsent(collection, new ConcurrentHashMap<String, Model>());
        Map<String, Model> artifacts = metadata.get(collection);
        String method = exchange.getRequestMethod();
        if (rest.isEmpty() && method.equals("POST")) {
            Map<String, byte[]> parts = parts(exchange);
            Model model = parse(parts.get("metadata"));
            String id = identifier(model);
            if (id == null) {
                send(exchange, 400, "text/plain", "no identifier in metadata".getBytes("UTF-8"));
            } else if (artifacts.putIfAbsent(id, model) != null) {
                send(exchange, 409, "text/plain", new byte[0]);
            } else {
                data.put(collection + "/" + id, parts.containsKey("data") ? parts.get("data") : new byte[0]);
                String location = "http://" + exchange.getRequestHeaders().getFirst("Host")
                        + exchange.getRequestURI().getRawPath().replaceAll("/+$", "") + "/"
                        + URLEncoder.encode(id, "UTF-8").replace("+", "%20");
                exchange.getResponseHeaders().set("Location", location);
                send(exchange, 201, "text/plain", new byte[0]);
            }
            return;
        }
        if (rest.isEmpty()) {
            search(exchange, collection, artifacts);
            return;
        }
        String id = rest.get(0);
        String key = collection + "/" + id;
        if (!artifacts.containsKey(id)) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else if (rest.size() == 1 && method.equals("DELETE")) {
            artifacts.remove(id);
            data.remove(key);
            send(exchange, 200, "text/plain", new byte[0]);
        } else if (rest.size() == 1 && method.equals("PUT")) {
            Map<String, byte[]> parts = parts(exchange);
            if (parts.containsKey("metadata")) {
                Model model = parse(parts.get("metadata"));
                String newId = identifier(model);
                if (newId == null) {
                    send(exchange, 400, "text/plain", new byte[0]);
                    return;
                } else if (!id.equals(newId)) {
                    send(exchange, 403, "text/plain", "the identifier cannot change".getBytes("UTF-8"));
                    return;
                }
                artifacts.put(id, model);
            }
            if (parts.containsKey("data"))
                data.put(key, parts.get("data"));
            send(exchange, 200, "text/plain", new byte[0]);
        } else if (rest.size() == 1) {
            String accept = String.valueOf(exchange.getRequestHeaders().getFirst("Accept"));
            if (accept.contains("application/zip"))
                send(exchange, 200, "application/zip", data.get(key));
            else
                send(exchange, 200, "application/rdf+xml", write(artifacts.get(id)));
        } else if (rest.get(1).equals("suite")) {
            byte[] suite = entry(data.get(key), "metadata.rdf");
            if (rest.size() == 2) {
                send(exchange, suite == null ? 404 : 200, "application/rdf+xml", suite == null ? new byte[0] : suite);
            } else if (suite != null && rest.size() == 5) {
                String location = locate(suite, rest.get(2), rest.get(3), rest.get(4));
                byte[] item = location == null ? null : entry(data.get(key), location);
                send(exchange, item == null ? 404 : 200, "application/octet-stream", item == null ? new byte[0] : item);
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /**
     * Finds where a suite item's data item (kind "item") or component (kind "component") lies in
     * the zip, through the suite metadata.
     */
    private static String locate(byte[] suite, String suiteItem, String kind, String name) throws Exception {
        String query = "SELECT ?location WHERE { ?suiteItem <" + NS + "identifier> ?suiteItemId ; <" + NS
                + "hasDataItem> ?dataItem . ?dataItem <" + NS + "isLocatedAt> ?location ; <" + NS
                + (kind.equals("item") ? "identifier" : "hasComponentType") + "> ?name }";
        Repository repository = new SailRepository(new MemoryStore());
        repository.initialize();
        RepositoryConnection connection = repository.getConnection();
        try {
            connection.add(new ByteArrayInputStream(suite), "", RDFFormat.RDFXML);
            TupleQuery tupleQuery = connection.prepareTupleQuery(QueryLanguage.SPARQL, query);
            tupleQuery.setBinding("suiteItemId", VF.createLiteral(suiteItem));
            tupleQuery.setBinding("name", VF.createLiteral(name));
            TupleQueryResult result = tupleQuery.evaluate();
            String location = result.hasNext() ? result.next().getValue("location").stringValue() : null;
            result.close();
            return location;
        } finally {
            connection.close();
            repository.shutDown();
        }
    }

    /**
     * Answers the identifiers of the collection's artifacts that match the pattern (and the type).
     */
    private void search(HttpExchange exchange, String collection, Map<String, Model> artifacts) throws Exception {
        Map<String, String> parameters = parameters(exchange);
        String pattern = parameters.containsKey("pattern") ? parameters.get("pattern").trim() : "{}";
        if (!pattern.startsWith("{"))
            pattern = "{ " + pattern + " }";
        String query = "SELECT DISTINCT ?identifier WHERE { " + pattern + " ?result <" + NS + "identifier> ?identifier . "
                + (parameters.containsKey("type") ? "?result a ?type . " : "") + "}";
        Repository repository = new SailRepository(new MemoryStore());
        repository.initialize();
        RepositoryConnection connection = repository.getConnection();
        Model answer = new LinkedHashModel();
        try {
            for (Model model : artifacts.values())
                connection.add(model);
            TupleQuery tupleQuery;
            try {
                tupleQuery = connection.prepareTupleQuery(QueryLanguage.SPARQL, query);
            } catch (Exception e) {
                send(exchange, 400, "text/plain", String.valueOf(e).getBytes("UTF-8"));
                return;
            }
            if (parameters.containsKey("type"))
                tupleQuery.setBinding("type", VF.createURI(parameters.get("type")));
            TupleQueryResult result = tupleQuery.evaluate();
            while (result.hasNext()) {
                BindingSet row = result.next();
                String id = row.getValue("identifier").stringValue();
                if (artifacts.containsKey(id))
                    answer.add(VF.createURI("urn:" + collection + ":" + URLEncoder.encode(id, "UTF-8")),
                            VF.createURI(NS + "identifier"), VF.createLiteral(id));
            }
            result.close();
        } finally {
            connection.close();
            repository.shutDown();
        }
        send(exchange, 200, "application/rdf+xml", write(answer));
    }

    /**
     * The decoded parameters of the request's query string.
     */
    static Map<String, String> parameters(HttpExchange exchange) throws IOException {
        Map<String, String> parameters = new HashMap<String, String>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            parameters.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
        }
        return parameters;
    }

    private static String identifier(Model model) {
        if (model == null)
            return null;
        for (Statement statement : model.filter(null, VF.createURI(NS + "identifier"), null))
            return statement.getObject().stringValue();
        return null;
    }

    private static Model parse(byte[] rdf) {
        try {
            return Rio.parse(new ByteArrayInputStream(rdf), "", RDFFormat.RDFXML);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] write(Model model) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Rio.write(model, out, RDFFormat.RDFXML);
        return out.toByteArray();
    }

    private static byte[] entry(byte[] zip, String name) throws IOException {
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry())
            if (entry.getName().equals(name))
                return in.readAllBytes();
        return null;
    }

    private static Map<String, byte[]> parts(HttpExchange exchange) throws Exception {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        byte[] body = exchange.getRequestBody().readAllBytes();
        MimeMultipart multipart = new MimeMultipart(new ByteArrayDataSource(body,
                exchange.getRequestHeaders().getFirst("Content-Type")));
        try {
            for (int i = 0; i < multipart.getCount(); i++) {
                BodyPart part = multipart.getBodyPart(i);
                String name = new ContentDisposition(part.getHeader("Content-Disposition")[0]).getParameter("name");
                InputStream in = part.getInputStream();
                parts.put(name, in.readAllBytes());
            }
        } catch (javax.mail.MessagingException e) {
            // a multipart body without parts
        }
        return parts;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0)
            exchange.getResponseBody().write(body);
        exchange.close();
    }
}
