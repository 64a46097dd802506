/*
 * Wraps a read-only SWT combo that shows text items and stores an integer value for the chosen
 * item, with -1 meaning nothing is chosen. valeurHash maps each combo position to its value. The
 * value can be set before the widget exists: ajoutF builds the combo from contenu, and optionally
 * contenuCle, and selects the entry for it. update copies the widget's selection back into valeur.
 * The getters and the dispose listener call update, so the value is kept after the widget is gone.
 * reclone and declone copy a field and its value between instances.
 */
package champs;

import commun.ColorProvider;
import commun.FontProvider;

import java.util.HashMap;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ComboInt implements Champs {
	private int valeur;
	private Combo valeurF = null;
	/**
	 * Combo position to stored value, filled by ajoutF. In plain mode each position maps to
	 * itself; in keyed mode it maps to the matching contenuCle entry.
	 */
	private HashMap<Integer, Integer> valeurHash;
	private Vector<String> contenu = null;
	private String label;
	private String tooltip;
	private String requete;
	/**
	 * Optional keys in display order; each key is both the stored value and an index into contenu
	 * for the item text.
	 */
	private Vector<Integer> contenuCle = null;
	private boolean cache;
	private boolean reset = false;
	/**
	 * Uses cache true and reset false.
	 */
	public ComboInt(String label, String tooltip, String requete) {
		valeurHash = new HashMap<Integer, Integer>();
		valeur = -1;
		this.label = label;
		this.tooltip = tooltip;
		this.requete = requete;
		cache = true;
	}
	public ComboInt(String label, String tooltip, String requete,boolean cache) {
		valeurHash = new HashMap<Integer, Integer>();
		valeur = -1;
		this.label = label;
		this.tooltip = tooltip;
		this.requete = requete;
		this.cache = cache;
	}
	public ComboInt(String label, String tooltip, String requete,boolean cache , boolean reset) {
		valeurHash = new HashMap<Integer, Integer>();
		valeur = -1;
		this.label = label;
		this.tooltip = tooltip;
		this.requete = requete;
		this.cache = cache;
		this.reset = reset;
	}
	public void setContenu(Vector<String> contenu) {
		this.contenu = contenu;
	
	}
	
	public void setContenu(Vector<String> contenu,Vector<Integer> contenuCle) {
		this.contenu = contenu;
		this.contenuCle = contenuCle;
	}
	
	/**
	 * Removes one entry and shifts the mappings after it down one place. For example, {0:5, 1:7,
	 * 2:9} with index 1 becomes {0:5, 1:9}: key 1 is removed, max is 2, the loop copies 9 into 1,
	 * and key 2 is dropped.
	 */
	public void enlever(int index) {
		if ((valeurF != null) && (!valeurF.isDisposed()))
		valeurF.remove(index);
		
		if (valeurHash.containsKey(index))
			valeurHash.remove(index);
	
		int max = valeurHash.size();
		for(int i=index+1;i <= max ;i++) {
			valeurHash.put(i-1,valeurHash.get(i));
		}
		valeurHash.remove(max);
		
		// Any earlier value may now point at a shifted entry, so the selection is cleared.
		valeur = -1;
	}
	
	public void setValeur(int valeur) {
		this.valeur = valeur;
		refresh();
	}
	
	public int getValeur() {
		update();
		return valeur;
	}
	
	/**
	 * With a live widget, it returns the text of the position whose mapped value equals valeur.
	 * Without one, it treats valeur as a direct index into contenu, which matches the plain
	 * one-to-one mapping. It returns "" when nothing matches.
	 */
	public String getValeurString() {
		update();
		if ((valeurF != null)&&(!valeurF.isDisposed())) {
			for(int i=0 ; i<valeurHash.size();i++) {
				if (Integer.valueOf(valeur).equals(valeurHash.get(i))) {
					return valeurF.getItem(i);
				}
			}
		} else {
			if ((contenu != null) && (valeur >= 0)&& (valeur < contenu.size())) {
				return contenu.get(valeur);
			}
		}
		return "";
		
	}
	
	public void update() {
		if ((valeurF != null)&&(!valeurF.isDisposed())) {
			// When nothing is selected, getSelectionIndex gives -1, which is never a key, so the
			// value already stored is kept.
			if (valeurHash.containsKey(valeurF.getSelectionIndex()))
				valeur = valeurHash.get(valeurF.getSelectionIndex());
		}
	}
	
	
	public void ajoutF(FormToolkit toolkit,Composite section ) {
		ajoutF(toolkit, section,true);
	}
	
	public void ajoutF(FormToolkit toolkit,Composite section ,boolean actif) {
		ajoutF(toolkit, section, actif, null, true);
	}
	
	public void ajoutF(FormToolkit toolkit,Composite section ,boolean actif, Color couleur) {
		ajoutF(toolkit, section, actif, couleur, true);

	}
	
	/**
	 * Calling update first saves the current selection if this field was already shown in an
	 * earlier widget. The new combo then takes its place.
	 */
	public void ajoutF(FormToolkit toolkit,Composite section ,boolean actif, Color couleur,
			boolean showLabel) {
		Label labelF;
		update();
		if(showLabel){
			if (label != null) {
				if (toolkit != null) {
					labelF = toolkit.createLabel(section , label, SWT.WRAP);
					labelF.setFont(FontProvider.labelInputFont());
					labelF.setForeground(
							ColorProvider.labelInputColor());
				} else {
					labelF = new Label (section , SWT.WRAP);
					// A plain SWT label reads & as a mnemonic marker, so it is doubled to show a
					// literal ampersand.
					labelF.setText(label.replaceAll("&","&&"));
					labelF.setFont(FontProvider.labelInputFont());
					labelF.setForeground(
							ColorProvider.labelInputColor());
					if (couleur != null) {
						labelF.setForeground(couleur);
						}
				}
			}
		}
		valeurF = new Combo(section , SWT.READ_ONLY);
		
		valeurF.setToolTipText(tooltip);
		valeurF.setVisibleItemCount(20);
		valeurF.setFont(FontProvider.inputFont());
		if (toolkit != null)
			toolkit.adapt(valeurF , true , true);
		if ((contenu != null) && (contenuCle != null)) {
			for (int i=0 ; i < contenuCle.size(); i++ ) {
				// Keyed mode: the item text is contenu at the key, not at position i. The position
				// whose key equals valeur is selected.
				valeurF.add(contenu.get(contenuCle.get(i)),i);
				valeurHash.put(i,contenuCle.get(i));
				if (contenuCle.get(i) == valeur) {
					valeurF.select(i);
				}
		}
		} else if (contenu != null) {
			for (int i=0 ; i < contenu.size(); i++ ) {
				valeurF.add(contenu.get(i),i);
				valeurHash.put(i,i);
			}
			// SWT ignores an out-of-range index here, so -1 leaves the combo with no selection.
			valeurF.select(valeur);
		}
		if (!actif) {
			// An inactive combo is created enabled and turns itself off the first time it is
			// activated. Its drop list is also cut to 3 rows.
			this.valeurF.addListener(SWT.Activate , new Listener() {
				public void handleEvent(Event e) {
					valeurF.setEnabled(false);
			}
			});
			valeurF.setVisibleItemCount(3);
		}
	
		valeurF.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// Saves the last selection before the widget goes away, so getValeur still returns
				// it afterwards.
				update();
			}
		});
		valeurF.setBackground(ColorProvider.blanc());

	}
	
	
	
	
	public void ajoutLabel(FormToolkit toolkit,Composite section ) {
		ajoutLabel(toolkit, section, null);
	}
	/**
	 * Read-only display: a caption label followed by a second label holding the value text from
	 * getValeurString. Both get the tooltip and the optional background.
	 */
	public void ajoutLabel(FormToolkit toolkit,Composite section ,Color couleurFond ) {
		update();
		Label labelF;

		if (toolkit != null) {
			labelF = toolkit.createLabel(section , label, SWT.WRAP);
			labelF.setFont(FontProvider.labelInputFont());
			labelF.setForeground(
					ColorProvider.labelInputColor());
			} 
			else {
				labelF = new Label (section , SWT.WRAP);
				labelF.setText(label.replaceAll("&","&&"));
				labelF.setFont(FontProvider.labelInputFont());
				labelF.setForeground(
						ColorProvider.labelInputColor());
			}
		
		labelF.setToolTipText(tooltip);
		if (couleurFond !=null)
			labelF.setBackground(couleurFond);
		
		
		

		if (toolkit != null) {
			labelF = toolkit.createLabel(section , getValeurString().replaceAll("&","&&") , SWT.WRAP);
			labelF.setFont(FontProvider.inputFont());
		}
		else {
			labelF = new Label (section , SWT.WRAP);
			labelF.setText(getValeurString().replaceAll("&","&&"));
			labelF.setFont(FontProvider.inputFont());
			
		}
		labelF.setToolTipText(tooltip);
		if (couleurFond !=null)
			labelF.setBackground(couleurFond);

	}	
	/**
	 * Selects the position mapped to valeur. A value of -1 clears the selection. It does nothing
	 * until ajoutF has created the widget.
	 */
	public void refresh() {
		if ((valeurF != null) &&(!valeurF.isDisposed())) {
			for (int i=0 ; i<valeurHash.size(); i++) {
				if (valeurHash.get(i) == valeur) {
					valeurF.select(i);
				}
				
			}
			if (valeur==-1) {
				valeurF.clearSelection();
				valeurF.deselectAll();
			}
			
		}
	}

	/**
	 * champLocal must be a ComboInt; any other Champs type fails the cast.
	 */
	public void declone(Champs champLocal) {
		valeur = ((ComboInt)champLocal).getValeur();
	}

	/**
	 * The copy shares the same content vectors and has no widget yet, so the refresh inside
	 * setValeur does nothing until ajoutF is called on it.
	 */
	public Champs reclone() {
		ComboInt retour = new ComboInt(label, tooltip, requete, cache, reset);
		retour.setContenu(contenu, contenuCle);
		retour.setValeur(valeur);
		return retour;
	}
	public Combo getValeurF() {
		return valeurF;
	}
	public String getLabel() {
		return label;
	}
	public HashMap<Integer, Integer> getValeurHash() {
		return valeurHash;
	}
	public Vector<String> getContenu() {
		return contenu;
	}
	public Vector<Integer> getContenuCle() {
		return contenuCle;
	}
	public String getRequete() {
		return requete;
	}

}
