package mek.Xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Searches the catalog a Query names. The catalog is an XML file of dokumentum elements, one per
 * work, with the attributes szerzo, cim, tema and tartalom (author, title, topic, content) and a
 * fajl element for each of its files (attributes url, meret, sorszam, fejezet).
 */
public class XmlParser {
    private static final Logger logger = Logger.getLogger(XmlParser.class);
    private final Query query;

    public XmlParser(Query query) {
        this.query = query;
    }

    /**
     * @return the works that match the query (Talalat), in catalog order; null if the catalog can
     *         not be read
     */
    public List parseDocument() {
        NodeList works;
        try {
            works = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(query.catalogUrl)
                .getElementsByTagName("dokumentum");
        } catch (Exception ex) {
            logger.warn("can not read the catalog " + query.catalogUrl, ex);
            return null;
        }
        List hits = new ArrayList();
        for (int i = 0; i < works.getLength(); i++) {
            Element work = (Element) works.item(i);
            if (!holds(work.getAttribute("szerzo"), query.author) || !holds(work.getAttribute("cim"), query.title)
                || !holds(work.getAttribute("tema"), query.topic) || !holds(work.getAttribute("tartalom"), query.content))
                continue;
            List files = new ArrayList();
            NodeList f = work.getElementsByTagName("fajl");
            for (int k = 0; k < f.getLength(); k++) {
                Element file = (Element) f.item(k);
                files.add(new Fajl(file.getAttribute("url"), file.getAttribute("meret"),
                    file.getAttribute("sorszam"), file.getAttribute("fejezet")));
            }
            hits.add(new Talalat(work.getAttribute("cim"), work.getAttribute("szerzo"), files));
        }
        return hits;
    }

    private static boolean holds(String value, String text) {
        return value.toLowerCase().contains(text.toLowerCase());
    }
}
