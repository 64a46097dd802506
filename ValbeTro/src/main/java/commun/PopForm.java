package commun;

import champs.Champs;
import champs.ComboInt;
import champs.TextAreaString;
import champs.TextDate;
import champs.TextFloat;
import champs.TextString;

import java.util.Vector;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Pop up d'une fenetre de dialogue avec un formulaire. Le nombre de champs du formulaire depend du nombre et du type d'instances transmises à l'instanciation. Celle-ci se fait au choix par clones ou non des éléments transmis initialement. Les données envoyées peuvent être modifiées ou non selon état prévu par booléen. La caractère éditable ou non peut être forcé ou non par les paramètres fournis à l'instanciation
 */
public class PopForm extends TitleAreaDialog {
	/** code de retour passé lors du bouton OK */
	public static final int OK = 9999;
	/** code de retour passé lors du bouton CANCEL */
	public static final int CANCEL = 9998;
	/** vecteur global comportant tous les champs */
	private Vector<Champs> champs;
	/** sous titre de la fenetre */
	private String sousTitre;
	/** titre de la fenetre */
	private String titre;
	/** liste des champs locaux (créés à partir du clone en entree) */
	private Vector<Champs> champsLocal;
	/** code de retour */
	private int returnCode = 0;
	/** graphique>icone d'en tête */
	private String image = null;
	/** boolean>vecteur de contrôle des éléments prévus aux besoins (true>vide interdit sinon ok) ou true general */
	protected Object verifSize = true;
	/** en entree, boolean travailler sur des clones **/
	private boolean clone = true;
	/** en entree, boolean éditer même sur liste à NULL**/
	private boolean editable = true;
	/** chaîne label du bouton OK */
	private String boutonOk;
	/** chaîne label du bouton CANCEL */
	private String boutonCancel;
	
	/**
	 * Constructeur vecteur à forcer
	 * @param parentShell : sheel parent de la popup
	 * @param champs : vecteur de champs
	 * @param titre : chaine à poser en haut de la fenetre
	 * @param sousTitre : chaine à poser en dessous du titre
	 * @param boutonOk : chaine label du bouton
	 * @param boutonCancel : chaine label du bouton cancel
	 * @param image : chemin de l'image à éventuellement placer en haut de la boite
	 * @param verifSize : vecteur booléen de vérif qu'un champ n'est pas vide (true>non vide)
	 */ 
	public PopForm (Shell parentShell, Vector<Champs> champs, String titre, String sousTitre, String boutonOk, String boutonCancel, String image, Object verifSize){
		// The chained constructor sets verifSize, and the image is assigned after it returns.
		this (parentShell,champs,titre,sousTitre,boutonOk,boutonCancel,verifSize);
		this.image = image;
	}
	/**
	 * Constructeur vecteur à forcer
	 * @param parentShell : sheel parent de la popup
	 * @param champs : vecteur de champs
	 * @param titre : chaine à poser en haut de la fenetre
	 * @param sousTitre : chaine à poser en dessous du titre
	 * @param boutonOk : chaine label du bouton
	 * @param boutonCancel : chaine label du bouton cancel
	 */ 
	public PopForm (Shell parentShell, Vector<Champs> champs, String titre, String sousTitre, String boutonOk, String boutonCancel){
		super (parentShell);
		// open() blocks until the dialog closes, so callers can read the return code and the field
		// values right after it.
		setBlockOnOpen (true);
		this.champs = champs;
		this.titre =  titre;
		this.sousTitre =  sousTitre;
		this.boutonOk = boutonOk;
		this.boutonCancel = boutonCancel;
		
	}
	/**
	 * fixe le style de fenêtre selon valeurs/options de SWT.
	 * @param style : entier désignant le style SWT de la fenêtre
	 */
	public void setStyle(int style) {
		setShellStyle (style);
	}
	/**
	 * Constructeur vecteur à forcer
	 * @param parentShell : sheel parent de la popup
	 * @param champs : vecteur de champs
	 * @param titre : chaine à poser en haut de la fenetre
	 * @param sousTitre : chaine à poser en dessous du titre
	 * @param boutonOk : chaine label du bouton
	 * @param boutonCancel : chaine label du bouton cancel
	 * @param verifSize : vecteur booléen de vérif qu'un champ n'est pas vide (true>non vide)
	 */ 
	public PopForm (Shell parentShell, Vector<Champs> champs, String titre, String sousTitre, String boutonOk, String boutonCancel, Object verifSize){
		this (parentShell, champs, titre, sousTitre, boutonOk, boutonCancel);
		this.verifSize = verifSize;
	}
	/**
	 * fixe la nature clone d'entrée
	 * @param clone : boolean true -> les champs d'entree sont clonés, sinon ils sont meme utilisés
	 */
	public void clone (boolean clone){
		// This is read by createDialogArea and by close(), so it has to be set before open() and
		// left unchanged while the dialog is shown.
		this.clone = clone;
	}
	/**
	 * Fixe capacité d'édition par le clavier
	 * @param editable : boolean true -> les champs peuvent être éditables par le clavier sinon la capacité d'edition est heritée
	 */
	public void setEditable (boolean editable){
		// This is read only when the dialog area is built, so it must be set before open().
		this.editable = editable;
	}
	/**
	 * fermeture de la popup
	 */
	public boolean close (){
		// Values go back to the caller only on OK. With clones, each caller field takes its
		// working copy's values through declone. Otherwise the caller field is the one that was
		// edited, and only update() runs on it. Cancel leaves cloned fields untouched. Index i
		// pairs the two vectors, which are built in the same order.
		if (returnCode == OK) {
			for (int i=0; i<champs.size(); i++) {
				if (clone) {
					Champs champ = champs.get (i);
					Champs champLocal = champsLocal.get (i);
					champ.declone (champLocal);
				} else {
					champsLocal.get (i).update();
				}
			}
		}
		return super.close();
	}
	/**
	 * Crée la fenêtre
	 * @param parent : objet Composite d'Eclipse
	 */
	protected Control createContents (Composite parent) {
		Control contents = super.createContents (parent);
		setTitle (titre);
		setMessage (sousTitre, IMessageProvider.INFORMATION);
		if (image!=null) setTitleImage(NewImage.Get(image));
		return contents;
	}
	/**
	 * Crée le contenu de la partie dialogue de la fenetre
	 * @param parent : objet Composite d'Eclipse
	 */
	protected Control createDialogArea (Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		final FormToolkit toolkit = new FormToolkit (composite.getDisplay());
		composite.addDisposeListener(new DisposeListener () {
			public void widgetDisposed (DisposeEvent e) {
				toolkit.dispose();
			}
		});
		toolkit.setBackground(parent.getBackground());
		parent.setBackground(parent.getBackground());
		final ScrolledForm form = toolkit.createScrolledForm(parent);
		form.setBounds(composite.getBounds());
		TableWrapLayout layout = new TableWrapLayout();
		layout.numColumns = 1;
		form.getBody().setLayout(layout);
		Composite compositeChamps = toolkit.createComposite(form.getBody());
		compositeChamps.setLayout (new GridLayout (2, false));
		// This is rebuilt on each creation. Entry i always corresponds to champs entry i, which
		// close() and finishOk() rely on.
		champsLocal = new Vector<Champs>();
		for (int i=0; i<champs.size(); i++) {
			Champs champ = null;
			// Working on a reclone keeps edits away from the caller's field until OK.
			if (clone) champ = champs.get (i).reclone();
				else champ = champs.get (i);
			if (editable) champ.ajoutF(toolkit,compositeChamps);
				else champ.ajoutLabel(toolkit,compositeChamps);
			champsLocal.add (champ);
		}
		return composite;
	}
	/**
	 * Crée les boutons dans la boite de dl pour validation, et dl
	 * @param parent : objet Composite d'Eclipse
	 */
	protected void createButtonsForButtonBar (Composite parent) {
	    // These ids are not the IDialogConstants ones, so the default buttonPressed handling does
	    // nothing. Validation and closing happen only in the listeners added here.
	    Button openButton = createButton(parent, OK, boutonOk, true);
	    openButton. addSelectionListener(new SelectionAdapter () {
		    public void widgetSelected (SelectionEvent e) {
		    	finishOk ();
		    }
		});

	    Button cancelButton = createButton(parent, CANCEL, boutonCancel, false);
	    cancelButton.addSelectionListener(new SelectionAdapter () {
		    public void widgetSelected (SelectionEvent e) {
		    	// setReturnCode feeds the value returned by open(). The returnCode field is what
		    	// close() tests before copying values back.
		    	setReturnCode (CANCEL);
		    	returnCode = CANCEL;
		    	close();
		    }
		});
	}
	/**
	 * execute les vérifications etc et lance la destruction de la boite de dialogue si tout va bien
	 */
	public void finishOk () {
		// A Boolean true checks every field: text not empty, float not 0, date present and after
		// the epoch, combo not -1, and text area at least 10 characters. The first failing field
		// puts an error after the subtitle and returns, leaving the dialog open.
		if (verifSize instanceof Boolean && (Boolean)verifSize) {
		  	for (int i=0; i<champsLocal.size(); i++) {
		  		Champs champ = champsLocal.get(i);
		  		if (champ instanceof TextString) {
		  			if ((((TextString)champ).getValeur()).length()==0) {
		  				setMessage (sousTitre+Messages.getString("PopForm.errChamp1")+champ.getLabel()+Messages.getString("PopForm.errTextString"), IMessageProvider.ERROR);
		  				return;
		  			}
		  		} else if (champ instanceof TextFloat) {
		  			if ((((TextFloat)champ).getValeur())==0) {
		  				setMessage (sousTitre+Messages.getString("PopForm.errChamp1")+champ.getLabel()+Messages.getString("PopForm.errTextFloat"), IMessageProvider.ERROR);
		  				return;
		  			}
		  		}  else if (champ instanceof TextDate) {
		  			if (((TextDate) champ).getValeur()==null || ((TextDate)champ).getValeur().getTime()<=0) {
		  				setMessage (sousTitre+Messages.getString("PopForm.errChamp1")+champ.getLabel()+Messages.getString("PopForm.errTextDate"), IMessageProvider.ERROR);
		  				return;
		  			}
		  		} else if (champ instanceof ComboInt) {
		  			if ((((ComboInt)champ).getValeur())==-1) {
		  				setMessage (sousTitre+Messages.getString("PopForm.errCombo1")+champ.getLabel()+Messages.getString("PopForm.errCombo1-bis"), IMessageProvider.ERROR);
		  				return;
		  			}
		  		} else if (champ instanceof TextAreaString) {
		  			if (((TextAreaString)champ).getValeur().length()<10) {
		  				setMessage (sousTitre+Messages.getString("PopForm.errChamp1")+champ.getLabel()+Messages.getString("PopForm.errTextArea"), IMessageProvider.ERROR);
		  				return;
		  			}
		  		}
		  	}
		}
		// A Vector needs one Boolean per field, in field order, where true marks the field as
		// required. Fewer entries than fields, or a null entry, throws here.
		if (verifSize instanceof Vector) {
		  	for (int i=0; i<champsLocal.size(); i++) {
		  		if (((Vector<Boolean>)verifSize).get(i)){
			  		Champs champ = champsLocal.get(i);
			  		if (champ instanceof TextString) {
			  			if ((((TextString)champ).getValeur()).length()==0) {
			  				setMessage (sousTitre+Messages.getString("PopForm.errChamp1")+champ.getLabel()+Messages.getString("PopForm.errTextString"), IMessageProvider.ERROR);
			  				return;
			  			}
			  		} else if (champ instanceof TextFloat) {
			  			if ((((TextFloat)champ).getValeur())==0) {
			  				setMessage (sousTitre+Messages.getString("PopForm.errChamp1")+champ.getLabel()+Messages.getString("PopForm.errTextFloat"), IMessageProvider.ERROR);
			  				return;
			  			}
			  		}  else if (champ instanceof TextDate) {
			  			if (((TextDate) champ).getValeur()==null || ((TextDate)champ).getValeur().getTime()<=0) {
			  				setMessage (sousTitre+Messages.getString("PopForm.errChamp1")+champ.getLabel()+Messages.getString("PopForm.errTextDate"), IMessageProvider.ERROR);
			  				return;
			  			}
			  		} else if (champ instanceof ComboInt) {
			  			// Unlike the Boolean case, any combo value of 0 or below is refused here,
			  			// not only -1.
			  			if ((((ComboInt)champ).getValeur())<=0) {
			  				setMessage (sousTitre+Messages.getString("PopForm.errCombo1")+champ.getLabel()+Messages.getString("PopForm.errCombo1-bis"), IMessageProvider.ERROR);
			  				return;
			  			}
			  		} else if (champ instanceof TextAreaString) {
			  			if (((TextAreaString)champ).getValeur().length()<10) {
			  				setMessage (sousTitre+Messages.getString("PopForm.errChamp1")+champ.getLabel()+Messages.getString("PopForm.errTextArea"), IMessageProvider.ERROR);
			  				return;
			  			}
		  			}
		  		}
		  	}
		}
		// This is reached only when no check failed, or when no checks apply (verifSize false or
		// of another type).
		setReturnCode (OK);
		returnCode = OK;
		this.close();
	}
}
