package com;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.exceptions.COSVisitorException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * Prints a search results table (Num, Name) the way AugsEquiped prints its table: drawn into a PDF
 * with PDFBox, then saved through a FileDialog in ~/eqinv/Reports, asking before it overwrites.
 * That save serves the Aug Stats and Item Stats reports too.
 */
public class ResultsPDF {

	/**
	 * Draws the caption, the column headings and every row, 50 rows a page.
	 */
	private static PDDocument build(Table t, String caption) throws IOException {
		PDDocument doc = new PDDocument();
		int rows = t.getItemCount();
		int r = 0;
		do {
			PDPage page = new PDPage();
			page.setMediaBox(PDPage.PAGE_SIZE_A4);
			doc.addPage(page);
			PDPageContentStream contentStream = new PDPageContentStream(doc, page, false, true);
			float y = page.getMediaBox().getHeight() - 40;
			drawRow(contentStream, PDType1Font.HELVETICA_BOLD, y, caption, "");
			y -= 20;
			drawRow(contentStream, PDType1Font.HELVETICA_BOLD, y, t.getColumn(0).getText(), t.getColumn(1).getText());
			for (int n = 0; n < 50 && r < rows; n++, r++) {
				y -= 15;
				drawRow(contentStream, PDType1Font.COURIER, y, t.getItem(r).getText(0), t.getItem(r).getText(1));
			}
			contentStream.close();
		} while (r < rows);
		return doc;
	}

	private static void drawRow(PDPageContentStream contentStream, PDType1Font font, float y, String num,
			String name) throws IOException {
		contentStream.setFont(font, 10);
		contentStream.beginText();
		contentStream.moveTextPositionByAmount(40, y);
		contentStream.drawString(num);
		contentStream.moveTextPositionByAmount(50, 0);
		contentStream.drawString(name);
		contentStream.endText();
	}

	public static void print(Shell shell, Table t, String caption, String fileName) {
		try {
			PDDocument doc = build(t, caption);
			save(shell, doc, fileName);
			doc.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (COSVisitorException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Saves a report through a FileDialog that opens in ~/eqinv/Reports on this file name. Asks
	 * again until the user saves, cancels, or confirms an overwrite; answering No reopens the
	 * dialog.
	 */
	public static void save(Shell shell, PDDocument doc, String fileName) throws IOException, COSVisitorException {
		File f2 = new File(System.getProperty("user.home") + File.separator + "eqinv" + File.separator + "Reports");
		if (!f2.exists()) f2.mkdirs();

		while (true) {
			FileDialog dialog = new FileDialog(shell, SWT.SAVE);
			dialog.setFilterNames(new String[] { "PDF Files", "All Files (*)" });
			dialog.setFilterExtensions(new String[] { "*.pdf", "*" });
			dialog.setFilterPath(f2.getAbsolutePath());
			dialog.setFileName(fileName);
			String fn = dialog.open();
			if (fn == null) break;
			if (new File(fn).exists()) {
				MessageBox mb = new MessageBox(shell, SWT.ICON_WARNING | SWT.YES | SWT.NO);
				mb.setText("User Question");
				mb.setMessage("File name exists.\nOver write it?");
				if (mb.open() != SWT.YES) continue;
			}
			doc.save(fn);
			break;
		}
	}
}
