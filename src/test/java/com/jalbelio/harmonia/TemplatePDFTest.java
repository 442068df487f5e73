package com.jalbelio.harmonia;

import static com.jalbelio.harmonia.TestSupport.pdf;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TemplatePDFTest {

    @Test
    public void writesReadablePdfWithTableCells() throws Exception {
        TemplatePDF templatePDF = new TemplatePDF(RuntimeEnvironment.getApplication());
        templatePDF.openDocument();
        templatePDF.addMetaData("Grupo Harmonia", "Ronda", "Gestor");
        templatePDF.addTitles("Grupo Harmonia", "Ronda", "01/02/2025 10:00:00");
        templatePDF.addParagraph("Grupo: Portaria");
        ArrayList<String[]> rows = new ArrayList<>();
        rows.add(new String[]{"Ronda 08:00", "Das 08:00 às 09:00", "Concluída", null});
        templatePDF.createTable(new String[]{"Ronda", "Hora prevista", "Status", "Justificativa"}, rows);
        templatePDF.closeDocument();

        String text = pdf();
        assertTrue(text, text.contains("Das 08:00 às 09:00"));
    }
}
