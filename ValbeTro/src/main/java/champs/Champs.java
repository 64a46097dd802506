package champs;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Champ de formulaire de PopForm
 */
public interface Champs {
	/** ajoute le libellé et la zone de saisie */
	public void ajoutF(FormToolkit toolkit, Composite section);
	/** ajoute le libellé et la valeur, en lecture seule */
	public void ajoutLabel(FormToolkit toolkit, Composite section);
	/** relit la valeur depuis la zone de saisie tant qu'elle existe */
	public void update();
	/** reprend la valeur du clone de travail */
	public void declone(Champs champLocal);
	/** clone de travail */
	public Champs reclone();
	public String getLabel();
}
