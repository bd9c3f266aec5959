package mek.Xml;

/**
 * A search of the e-library's catalog: the texts the author, title, topic and content of a work
 * must hold (any letter case; an empty text holds for every work), and the catalog to search.
 */
public class Query {
    final String author;
    final String title;
    final String topic;
    final String content;
    final String catalogUrl;

    /**
     * @param catalogUrl the address of the catalog file
     * @param local whether that catalog is the local copy; it is read the same way either way
     */
    public Query(String author, String title, String topic, String content, String catalogUrl,
                 boolean local) {
        this.author = author;
        this.title = title;
        this.topic = topic;
        this.content = content;
        this.catalogUrl = catalogUrl;
    }
}
