/*
 * Lets the user enter and save the 18-digit vector code. Save checks the code with isValidCode,
 * stores it in RecordStorage.vectorId, persists it as record type 1 and returns to the tracker
 * form. It shows an alert instead when the code is invalid or the write fails. Cancel returns to
 * the tracker form, or exits the application when no valid code is stored.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStoreException;

public final class VectorCodeForm extends Form implements CommandListener
   {
   public Spacer spacer = new Spacer(0, 0);
   private StringItem label = new StringItem("", "Codice del Vettore :", Item.PLAIN);
   /**
    * Starts with the stored code, accepts up to 18 characters, and is masked as a password once
    * the constraints are set below.
    */
   private TextField codeField = new TextField("", RecordStorage.vectorId, 18, TextField.NON_PREDICTIVE);

   private Command saveCommand = new Command("Salva", Command.SCREEN, 1);
   private Command cancelCommand = new Command("Annulla", Command.SCREEN, 1);

   private TrackerForm parent = null;

   public VectorCodeForm(TrackerForm trkForm)
      {
      super("Astraction.Net");
      this.setCommandListener(this);
      parent = trkForm;
      spacer.setPreferredSize(40, 40);
      spacer.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_TOP | Item.LAYOUT_LEFT);
      append(spacer);
      label.setLayout(Item.LAYOUT_2 | Item.LAYOUT_TOP | Item.LAYOUT_LEFT);
      append(label);
      codeField.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_TOP | Item.LAYOUT_LEFT);
      codeField.setConstraints(TextField.PASSWORD | TextField.DECIMAL);
      append(codeField);
      addCommand(saveCommand);
      addCommand(cancelCommand);
      }

   public final void commandAction(Command c, Displayable d)
      {
      if (c == saveCommand)
         {
         if (!isValidCode(codeField.getString()))
            {
            Alert x = new Alert("Errore");
            x.setString("Codice non valido.");
            x.setTimeout(Alert.FOREVER);
            // With no next screen given, dismissing the alert returns to this form so the code can
            // be corrected.
            RecordStorage.display.setCurrent(x);
            return;
            }
         // The in-memory code is set before the write, so it stays changed even if saving fails.
         RecordStorage.vectorId = codeField.getString();
         try
            { RecordStorage.updateRecord(1, RecordStorage.vectorId); }
         catch (RecordStoreException ex)
            {
            Alert x = new Alert("Errore");
            x.setString("Codice non salvato.");
            x.setTimeout(Alert.FOREVER);
            // Here dismissing the alert leads back to the tracker form.
            RecordStorage.display.setCurrent(x, parent);
            return;
            }
         RecordStorage.display.setCurrent(parent);
         }
      if (c == cancelCommand)
         {
         // Leaving without a valid stored code ends the application instead of returning to the
         // tracker form.
         if (!isValidCode(RecordStorage.vectorId))
            parent.midletRef.exit();
         else
            RecordStorage.display.setCurrent(parent);
         }
      }

   // An 18-digit code is valid when its last three digits equal the sum of
   // the five preceding 3-digit groups modulo 1000
   public static boolean isValidCode(String codice)
      {
      codice = codice.trim();
      if (codice.length() != 18) return false;
      String x = codice.substring(0, 15);
      int somma = 0;
      for (int i = 0; i < 15; i += 3)
         {
         String una = x.substring(i, i + 3);
         int valu = Integer.parseInt(una);
         somma += valu;
         }
      int val = somma % 1000;
      // Adding 1000 and dropping the first digit pads the value to three digits. For
      // "001002003004005015" the groups sum to 1+2+3+4+5=15, giving "015", which matches the last
      // three digits, so the code is valid.
      String cf = Integer.toString(val + 1000).substring(1);
      x = codice.substring(15, 18);
      if (!x.equals(cf)) return false;
      return true;
      }

   }
