/*
 * Loads a collection from its XML file into a tree of media files and utterances, and writes that
 * tree back in the same shape. read builds a PresentationField whose entities are utterances; each
 * utterance holds its fields in order, either gloss fields with word chains and entered text, or
 * plain fields with events, and every chain or event takes that utterance as parent. write walks
 * the same tree and emits collection, media, utterance, field, chain or event, and text elements,
 * with start and end in milliseconds. Media paths under the collection's folder are stored
 * relative to it and resolved against it again on reading.
 */
package edu.bu.signstream.common.util.vo.ss3.db;

import edu.bu.signstream.common.util.vo.ss3.media.SS3MediaFile;
import edu.bu.signstream.grepresentation.fields.EventsEntity;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.fields.glossField.EnteredText;
import edu.bu.signstream.grepresentation.fields.glossField.GlossChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.glossField.GlossField;
import edu.bu.signstream.grepresentation.fields.glossField.Text;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationEventsEntity;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The open collection: its file, its media files and the utterances, read from and written to
 * the collection's XML file.
 */
public class SS3Database
{
	private File file;
	private final ArrayList<SS3MediaFile> mediaFiles = new ArrayList<SS3MediaFile>();
	private final PresentationField presentationField = new PresentationField();

	public File getFile()
	{
		return file;
	}

	public ArrayList<SS3MediaFile> getMediaFiles()
	{
		return mediaFiles;
	}

	public PresentationField getPresentationField()
	{
		return presentationField;
	}

	/**
	 * A parse failure, or a start or end that Integer.parseInt rejects, throws out of read, so a
	 * malformed file yields no database rather than a partial one.
	 */
	public static SS3Database read(File file) throws Exception
	{
		SS3Database db = new SS3Database();
		db.file = file;
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		for (Element media : children(root, "media"))
		{
			// A relative media path is resolved against the collection file's folder, e.g.
			// "clips/a.mov" in /data/c.xml becomes /data/clips/a.mov; an absolute path is kept as
			// is.
			File mediaFile = new File(media.getAttribute("file"));
			db.mediaFiles.add(new SS3MediaFile(mediaFile.isAbsolute() ? mediaFile
					: new File(file.getAbsoluteFile().getParentFile(), mediaFile.getPath())));
		}
		PresentationField pf = db.presentationField;
		for (Element u : children(root, "utterance"))
		{
			// The utterance is created and added before its fields so it can be passed as the
			// parent of each chain and event read below.
			PresentationEventsEntity utterance = new PresentationEventsEntity(time(u, "start"), time(u, "end"));
			pf.getEntities().add(utterance);
			for (Element f : children(u, "field"))
			{
				Field field;
				// Only the exact value "true" makes a gloss field; any other value or no attribute
				// gives a plain field.
				if ("true".equals(f.getAttribute("gloss")))
				{
					GlossField gloss = new GlossField(f.getAttribute("name"), pf);
					for (Element c : children(f, "chain"))
					{
						GlossChainedEventsEntity chain = new GlossChainedEventsEntity(time(c, "start"), time(c, "end"), utterance);
						// Words are split on runs of whitespace after trimming, e.g. " A  B "
						// gives A and B; an empty chain yields one empty string, which is skipped,
						// so the chain has no texts.
						for (String word : c.getTextContent().trim().split("\\s+"))
							if (!word.isEmpty())
								chain.getTexts().add(new Text(word));
						gloss.getEntities().add(chain);
					}
					// Entered text items keep their content untrimmed, one Text per text element,
					// in document order.
					for (Element t : children(f, "text"))
						gloss.getGlossChainedEventsEntityCollection().getEnteredText().getTexts().add(new Text(t.getTextContent()));
					field = gloss;
				}
				else
				{
					field = new Field(f.getAttribute("name"), pf);
					for (Element e : children(f, "event"))
						field.getEntities().add(new EventsEntity(time(e, "start"), time(e, "end"), utterance));
				}
				utterance.getFields().add(field);
			}
		}
		return db;
	}

	public void write(File file) throws Exception
	{
		// Writing also rebinds the database to the target file, so later getFile calls return it.
		this.file = file;
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = (Element) doc.appendChild(doc.createElement("collection"));
		File dir = file.getAbsoluteFile().getParentFile();
		for (SS3MediaFile media : mediaFiles)
		{
			String path = media.getFile().getAbsolutePath();
			// The separator is appended so that only paths strictly inside the folder become
			// relative: with folder /data, /data/clips/a.mov becomes clips/a.mov, but /data2/a.mov
			// stays absolute.
			if (path.startsWith(dir.getPath() + File.separator))
				path = dir.toPath().relativize(media.getFile().getAbsoluteFile().toPath()).toString();
			element(root, "media", null).setAttribute("file", path);
		}
		for (EventsEntity u : presentationField.getEntities())
		{
			Element ue = element(root, "utterance", u);
			// The cast relies on the presentation field holding only utterances, as read builds
			// it.
			for (Field field : ((PresentationEventsEntity) u).getFields())
			{
				Element fe = element(ue, "field", null);
				fe.setAttribute("name", field.getName());
				boolean gloss = field instanceof GlossField;
				if (gloss)
					fe.setAttribute("gloss", "true");
				for (EventsEntity e : field.getEntities())
				{
					// A chain is written as its words joined by single spaces, which read's
					// whitespace split turns back into the same words.
					Element ee = element(fe, gloss ? "chain" : "event", e);
					if (gloss)
						ee.setTextContent(((GlossChainedEventsEntity) e).getText());
				}
				if (gloss)
				{
					EnteredText entered = ((GlossField) field).getGlossChainedEventsEntityCollection().getEnteredText();
					for (Text t : entered.getTexts())
						element(fe, "text", null).setTextContent(t.toString());
				}
			}
		}
		Transformer t = TransformerFactory.newInstance().newTransformer();
		// Indented output, for a file that stays readable by hand; read skips the whitespace nodes
		// this adds, since children keeps elements only.
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		t.transform(new DOMSource(doc), new StreamResult(file));
	}

	/**
	 * Only direct children with that name are returned, not deeper descendants, so a field's event
	 * elements are never picked up as utterance-level ones.
	 */
	private static ArrayList<Element> children(Element parent, String name)
	{
		ArrayList<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getNodeName().equals(name))
				list.add((Element) n);
		return list;
	}

	private static int time(Element e, String name)
	{
		return Integer.parseInt(e.getAttribute(name));
	}

	/**
	 * Appends a child element, with the event's start and end when one is given.
	 */
	private static Element element(Element parent, String name, EventsEntity event)
	{
		Element e = (Element) parent.appendChild(parent.getOwnerDocument().createElement(name));
		if (event != null)
		{
			e.setAttribute("start", "" + event.getStartTimeInfo().getMovieTime());
			e.setAttribute("end", "" + event.getEndTimeInfo().getMovieTime());
		}
		return e;
	}
}
