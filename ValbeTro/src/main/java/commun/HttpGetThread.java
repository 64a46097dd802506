/*
 * Runs one HTTP POST per thread through a shared Apache HttpClient and reports the outcome as a
 * status code plus either text, split lines or a downloaded file. Callers use showProgress, which
 * may open a modal SWT progress window, stops an earlier synchronous request, starts the thread
 * and pumps the SWT event loop until the status leaves -1. runNormal builds the shared client on
 * first use (TLS, proxy, timeouts), sends the fields as a form or multipart body and parses the
 * response according to the operation type. The window, progress bar, client and current thread
 * are static and shared by every instance. After a timeout or error the client is closed and
 * rebuilt by the next request. After a synchronous request, delayStop closes the window unless a
 * newer request takes it over.
 */
package commun;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.ssl.SSLContextBuilder;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class HttpGetThread extends Thread {
	/**
	 * Values for typeOperation: DOWNLOADFILE streams the body to a file, TEXT keeps line breaks,
	 * NORMAL joins lines, and READCSV and READSUP split each line into columns.
	 */
	public static final int NORMAL=0,READCSV=1,DOWNLOADFILE=2,TEXT=3,READSUP=4;
	/**
	 * Current synchronous request; showProgress sets it and waits for it to end before starting
	 * another, and delayStop clears it.
	 */
	public static HttpGetThread thread=null;
	/**
	 * Single progress window shared by every request; displayShell replaces it, and both the
	 * worker and the calling thread wake or dispatch its display.
	 */
	private static Shell shell;
	/**
	 * Set by a newer synchronous request so that delayStop returns early and leaves the window
	 * open for that request.
	 */
	private boolean forceInterrupt=false;
	private Integer statusI=-1; // -1 en cours, 0 si fin OK, 1 si timeout, 2 si erreur
	private String url;
	/**
	 * Shared by all instances; each new URL is stored under itself, and later lookups return the
	 * stored value.
	 */
	private static HashMap<String,String> urlHistory=new HashMap<String,String>();
	private String retour="";
	private int typeOperation;
	/**
	 * One map per non-empty response line, from column index (starting at 0) to cell text; filled
	 * only for READCSV and READSUP.
	 */
	private Vector<HashMap<Integer,String>> csvVecteur=new Vector<HashMap<Integer,String>>();
	private Vector<String> dataName;
	private Vector<Object> dataContent;
	/**
	 * When true, the worker wakes the display on success and runs delayStop; showProgress always
	 * passes true.
	 */
	private boolean commun=true;
	/**
	 * Milliseconds added to the socket timeout after the per-file allowance.
	 */
	private int timeoutSupplement=0;
	/**
	 * Built lazily by the first request and reused by later ones; set back to null after a timeout
	 * or error so the next call rebuilds it with fresh proxy settings.
	 */
	private static CloseableHttpClient httpclient=null;
	private static ProgressBar progressBarShell;
	
	/**
	 * dataName and dataContent are parallel: entry i of dataContent is the value of field
	 * dataName.get(i), and it must be a String or a File.
	 */
	public HttpGetThread(String threadName,String urlS,Vector<String> dataName,Vector<Object> dataContent,int typeOperation,boolean commun,int timeoutSupplement) {
		super(threadName);
		if(urlHistory.containsKey(urlS)) url=urlHistory.get(urlS);
		else {
			url=urlS;
			urlHistory.put(urlS,urlS);
		}
		this.commun=commun;
		this.timeoutSupplement=timeoutSupplement;
		this.dataName=dataName;
		this.dataContent=dataContent;
		this.typeOperation=typeOperation;
	}
	
	/**
	 * Runs on the worker thread; statusI stays -1 until the request ends, and showProgress polls
	 * for that change.
	 */
	public void runNormal() {
		this.retour="";
		csvVecteur=new Vector<HashMap<Integer,String>>();
		if(httpclient==null) {
			HttpClientBuilder b=HttpClientBuilder.create();
			// the server certificates are checked against the trust store of the JVM.
			SSLContext sslContext=null;
			try {
				sslContext=new SSLContextBuilder().loadTrustMaterial((KeyStore)null,null).build();
				b.setSslcontext(sslContext);
			} catch(KeyManagementException|NoSuchAlgorithmException|KeyStoreException e) {
				httpclient=null;
				setStatusI(2);
			}
	
			// and the certificate must name the host.
			HostnameVerifier hostnameVerifier=SSLConnectionSocketFactory.getDefaultHostnameVerifier();
	
			// need to create an SSL Socket Factory, to use these checks,
			// and create a Registry, to register it.
			SSLConnectionSocketFactory sslSocketFactory=new SSLConnectionSocketFactory(sslContext,hostnameVerifier);
			Registry<ConnectionSocketFactory> socketFactoryRegistry=
					RegistryBuilder.<ConnectionSocketFactory>create()
					.register("http",PlainConnectionSocketFactory.getSocketFactory())
					.register("https",sslSocketFactory)
					.build();
			
			PoolingHttpClientConnectionManager connMgr=new PoolingHttpClientConnectionManager(socketFactoryRegistry);
			b.setConnectionManager(connMgr);
			// For the proxy setting, null or "AUTO" uses the proxy found by mDns, "NO" uses none,
			// and any other value is parsed as the proxy itself; the chosen host and port are also
			// written to the JVM-wide http.proxyHost and http.proxyPort properties.
			if((Configuration.getValue("proxy")==null)||(Configuration.getValue("proxy").compareTo("AUTO")==0)) {
				HashMap<String,String> proxyH=mDns.parseProxyString(mDns.discoverSipProxy());
				if(proxyH!=null) {
					HttpHost proxy=new HttpHost(proxyH.get("ip"),Integer.parseInt(proxyH.get("port")));
					b.setProxy(proxy);
					System.setProperty("http.proxyHost",proxyH.get("ip"));
					System.setProperty("http.proxyPort",proxyH.get("port"));
				}
			} else if((Configuration.getValue("proxy")!=null)&&(Configuration.getValue("proxy").compareTo("NO")!=0)) {
				HashMap<String,String> proxyH=mDns.parseProxyString(Configuration.getValue("proxy"));
				if(proxyH!=null) {
					HttpHost proxy=new HttpHost(proxyH.get("ip"),Integer.parseInt(proxyH.get("port")));
					b.setProxy(proxy);
					System.setProperty("http.proxyHost",proxyH.get("ip"));
					System.setProperty("http.proxyPort",proxyH.get("port"));
				}
			}
			RequestConfig.Builder requestBuilder=RequestConfig.custom();
			// readTimeOut here bounds the wait for a pooled connection; the socket timeout for
			// each request is set separately below.
			requestBuilder=requestBuilder.setConnectTimeout(Integer.parseInt(Configuration.getValue("connectTimeOut")));
			requestBuilder=requestBuilder.setConnectionRequestTimeout(Integer.parseInt(Configuration.getValue("readTimeOut")));
			b.setDefaultRequestConfig(requestBuilder.build());
			httpclient=b.build();
		}
		
		BufferedReader rd;
		InputStreamReader inputStreamReader=null;
		int countFiles=0;
		int timeout=Integer.parseInt(Configuration.getValue("readTimeOut"));
		// each file adds ten read timeouts per full megabyte
		for(int i=0;i<dataContent.size();i++) {
			if(dataContent.get(i) instanceof File) {
				File file=(File)dataContent.get(i);
				timeout+=Integer.parseInt(Configuration.getValue("readTimeOut"))*Math.floor(file.length()/1024/1024)*10;
				countFiles++;
			}
		}
		timeout+=timeoutSupplement;
		try {
			HttpPost  httppost = new HttpPost(url);
			RequestConfig params=RequestConfig.custom()
					.setConnectTimeout(Integer.parseInt(Configuration.getValue("connectTimeOut")))
					.setSocketTimeout(timeout)
					.build();
			httppost.setConfig(params);
	
			// Any File among the values switches to a multipart body, with files sent as
			// octet-stream parts and strings as UTF-8 text parts; otherwise every value is cast to
			// String and sent URL-encoded.
			if(countFiles>0) {
				MultipartEntityBuilder reqEntity = MultipartEntityBuilder.create();
				int index;
				for(index=0;index<dataName.size();index++){
					if(dataContent.get(index) instanceof File) {
						File file=(File)dataContent.get(index);
						reqEntity.addPart(dataName.get(index),new FileBody(file,file.getName(),"application/octet-stream","UTF-8"));
					} else {
						reqEntity.addPart(dataName.get(index),new StringBody((String)dataContent.get(index),"text/plain",Charset.forName("UTF-8")));
					}
				}
				httppost.setEntity(reqEntity.build());
			} else {
				List <NameValuePair> formparams = new ArrayList <NameValuePair>(dataName.size());
				int index;
				for(index=0;index<dataName.size();index++){
					formparams.add(new BasicNameValuePair(dataName.get(index),(String)dataContent.get(index)));
				}
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams,"UTF-8");
				httppost.setEntity(entity);
			}
			// Language and country of the default locale, e.g. "fr-FR"; a locale with no country
			// gives "fr-".
			httppost.setHeader("Accept-Language",Locale.getDefault().getLanguage()+"-"+Locale.getDefault().getCountry());
			httppost.addHeader("Pragma","no-cache");
	
			HttpResponse response=httpclient.execute(httppost);
			HttpEntity entity=response.getEntity();
			// Any status line containing 200 counts as success; anything else throws and ends in
			// status 2, with the client closed.
			if(!response.getStatusLine().toString().matches(".*200.*")) throw new Exception();
	
			if(entity != null) {
				InputStream instream=entity.getContent();
				OutputStream fw=null;
				try {
					String line="";
					// The body is saved to tmpCallBox in the working directory, replacing any
					// earlier download.
					if(typeOperation==HttpGetThread.DOWNLOADFILE) {
						fw=new FileOutputStream(new File("tmpCallBox"));
						byte[] buf = new byte[4096];
						int totalBytesRead=0;
						int bytesRead;
						int avance=-1;
						// A body over 100000 bytes replaces the indeterminate window with a bar
						// counted in 4096-byte blocks, so 1,000,000 bytes gives a maximum of 244.
						if((entity.getContentLength()>(100000))&&(shell!=null)&&!shell.isDisposed()) {
							shell.getDisplay().asyncExec(new Runnable() {
								@Override
								public void run() {
									displayShell(SWT.NORMAL,(int)(entity.getContentLength()/buf.length),Messages.getString("HttpGetThread.labelDownload"));
								}
							});
							avance=0;
						}
						long start_time=System.currentTimeMillis();
						while((bytesRead=instream.read(buf))!=-1) {
							fw.write(buf,0,bytesRead);
							totalBytesRead+=bytesRead;
							if(avance>=0) {
								avance++;
								// The bar is refreshed at most every 500 ms, through asyncExec,
								// because SWT widgets may only be touched on the UI thread.
								if((System.currentTimeMillis()-start_time)>500) {
									start_time=System.currentTimeMillis();
									final int totalBytesRead2=totalBytesRead;
									shell.getDisplay().asyncExec(new Runnable() {
										@Override
										public void run() {
											progressBarShell.setSelection(Math.max(1,totalBytesRead2/buf.length));
										}
									});
									avance=0;
								}
							}
						}
						fw.close();
						instream.close();
						// An empty body deletes the file instead of leaving an empty one.
						if(totalBytesRead<1) new File("tmpCallBox").delete();
					} else {
						inputStreamReader =new InputStreamReader(instream,"UTF-8");
						rd=new BufferedReader(inputStreamReader);
						while((line=rd.readLine())!=null) {
							// NORMAL joins lines with no separator and TEXT ends each line with a
							// newline, so the lines "a" and "b" give "ab" and "a\nb\n".
							if(typeOperation==HttpGetThread.NORMAL) {
								retour+=line;
							} else if(typeOperation==HttpGetThread.TEXT) {
								retour+=line+"\n";
							} else if(typeOperation==HttpGetThread.READCSV) {
								// Empty lines are skipped, and "x;;y" becomes {0:"x",1:"",2:"y"};
								// String.split drops trailing empty cells, so "x;y;;" gives only
								// two columns.
								if(line.length()>0) {
									String[] colonnes=line.split(";");
									int columnIndex=0;
									HashMap<Integer,String> ligneH=new HashMap<Integer,String>();
									for(String colonne:colonnes) {
										ligneH.put(columnIndex,colonne);
										columnIndex++;
									}
									csvVecteur.add(ligneH);
								}
							} else if(typeOperation==HttpGetThread.READSUP) {
								if(line.length()>0) {
									// Same as READCSV, but cells are separated by "==".
									String[] colonnes=line.split("==");
									int columnIndex=0;
									HashMap<Integer,String> ligneH=new HashMap<Integer,String>();
									for(String colonne:colonnes) {
										ligneH.put(columnIndex,colonne);
										columnIndex++;
									}
									csvVecteur.add(ligneH);
								}
							}
						}
						rd.close();
						inputStreamReader.close();
						instream.close();
	                }
				
				} catch(IOException ex) {
					// In case of an IOException the connection will be released
					// back to the connection manager automatically
					throw ex;
					
				} catch(RuntimeException ex) {
					// In case of an unexpected exception you may want to abort
					// the HTTP request in order to shut down the underlying
					// connection and release it back to the connection manager.
					httppost.abort();
					throw ex;
					
				} finally {
					// Closing the input stream will trigger connection release
					try {
						// Repeats the closes so that streams are released on paths that threw
						// before reaching them; failures here are ignored.
						instream.close();
					} catch(Exception ignore) {}
					try {
						if(fw!=null) fw.close();
					} catch(Exception ignore) {}
				}
			}
			// Also reached when the response has no entity, which counts as success with empty
			// results.
			statusI=0;
			if(commun&&(shell!=null)&&!shell.isDisposed()) {
				shell.getDisplay().wake();
			}
		} catch(SocketTimeoutException e) {
			// A timeout discards the shared client, closing its pooled connections, so the next
			// request builds a new one.
			try{httpclient.close();}catch(Exception ignore2) {};
			httpclient=null;
			statusI=1;
		} catch(Exception e) {
			try{httpclient.close();}catch(Exception ignore2) {};
			httpclient=null;
			e.printStackTrace();
			statusI=2;
		}
		// Runs after statusI is set, so the caller's wait loop can return while the window is
		// still being closed.
		if(commun&&(shell!=null)&&!shell.isDisposed()) {
			delayStop();
		}
	}

	public void run() {
		runNormal();
	}
	
	private void setStatusI(Integer statusI) {
		this.statusI = statusI;
	}
	
	public Integer getStatusI() {
		return statusI;
	}

	public String getRetour() {
		return retour;
	}

	public Vector<HashMap<Integer,String>> getCsvVector() {
		return csvVecteur;
	}

	public void forceInterrupt() {
		forceInterrupt=true;
	}

	/**
	 * Waits about 100 ms, waking the display each millisecond, so that a newer synchronous request
	 * can take over the window; if none does, the window is closed on the UI thread and the static
	 * thread is cleared.
	 */
	private void delayStop() {
		for(int i=0;i<100;i++) {
			try {
				// showProgress sets this flag before it starts its own request; returning here
				// keeps the shell open for that request.
				if(forceInterrupt) {
					forceInterrupt=false;
					thread=null;
					return;
				} else {
					Thread.sleep(1);
					if(!shell.isDisposed()) shell.getDisplay().wake();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		if(!shell.isDisposed()) shell.getDisplay().asyncExec(new Runnable() {
			public void run() {
				try {
					if(!shell.isDisposed()) shell.close();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
		if(commun) thread=null;
	}

	/**
	 * Accepts any client chain, and accepts a server chain only when the first certificate's
	 * issuer name equals one of three fixed names; reports no accepted issuers.
	 */
	public class NaiveTrustManager implements X509TrustManager {
		public void checkClientTrusted(X509Certificate[] cert,String authType) throws CertificateException {}
	
		public void checkServerTrusted(X509Certificate[] cert,String authType) throws CertificateException {
			if(!((cert[0].getIssuerDN().getName().compareTo("CN=StartCom Class 1 Primary Intermediate Server CA, OU=Secure Digital Certificate Signing, O=StartCom Ltd., C=IL")==0)||(cert[0].getIssuerDN().getName().compareTo("EMAILADDRESS=contact@acmesys.example, CN=Acmesys, OU=Acmesys, O=Acmesys, L=France, ST=France, C=FR")==0)||(cert[0].getIssuerDN().getName().compareTo("EMAILADDRESS=contact@acmesys.example, CN=acmesys.example, OU=Acmesys, O=Acmesys, L=France, ST=France, C=FR")==0)))
				throw new CertificateException();
		}
	
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}
	}
	
	/**
	 * Defaults are showProgress true, timeoutSupplement 0, waitReturn true and synchronous true;
	 * each overload adds one argument.
	 */
	public static HttpGetThread showProgress(String name,String url,Vector<String> dataName,Vector<Object> dataContent,int typeOperation) {
		return showProgress(name,url,dataName,dataContent,typeOperation,true);
	}
	public static HttpGetThread showProgress(String name,String url,Vector<String> dataName,Vector<Object> dataContent,int typeOperation,boolean showProgress) {
		return showProgress(name, url, dataName, dataContent, typeOperation, showProgress,0);
	}
	
	public static HttpGetThread showProgress(String name,String url,Vector<String> dataName,Vector<Object> dataContent,int typeOperation,boolean showProgress,int timeoutSupplement) {
		return showProgress(name, url, dataName, dataContent, typeOperation, showProgress, timeoutSupplement, true);
	}
	
	public static HttpGetThread showProgress(String name,String url,Vector<String> dataName,Vector<Object> dataContent,int typeOperation,boolean showProgress,int timeoutSupplement,boolean waitReturn) {
		return showProgress(name, url, dataName, dataContent, typeOperation, showProgress, timeoutSupplement, waitReturn, true);
	}
	
	 /**
	  * Creates the shell and calls readAndDispatch, so it must be called on the UI thread. It
	  * returns the thread, whose status is final unless waitReturn and showProgress are both
	  * false.
	  */
	 public static HttpGetThread showProgress(String name,String url,Vector<String> dataName,Vector<Object> dataContent,int typeOperation,boolean showProgress,int timeoutSupplement,boolean waitReturn,boolean synchronous) {
		System.out.println(url);
		// A window opens only for synchronous calls that show progress and have no window open.
		// Downloads get an indeterminate bar with maximum 100. Other non-TEXT calls get one whose
		// label depends on the URL; the second check fails once a shell exists.
		if(((shell==null)||shell.isDisposed())&&showProgress&&synchronous) {
			if(typeOperation==HttpGetThread.DOWNLOADFILE) displayShell(SWT.INDETERMINATE,100,Messages.getString("HttpGetThread.labelDownload"));
			if(((shell==null)||shell.isDisposed())&&(typeOperation!=HttpGetThread.TEXT)) {if(url.matches(".*acmesys.*")) displayShell(SWT.INDETERMINATE,0,Messages.getString("HttpGetThread.labelCloud")); else displayShell(SWT.INDETERMINATE,0,Messages.getString("HttpGetThread.label"));}
		}
		try {
			// Signals the running request, then keeps dispatching events until it ends, so that
			// its delayStop and UI callbacks can finish.
			if(synchronous&&(thread!=null)&&thread.isAlive()) {
				thread.forceInterrupt();
				while((thread!=null)&&thread.isAlive()) {
					System.out.print("");
					if((shell!=null)&&!shell.isDisposed()&&!shell.getDisplay().readAndDispatch()) {
						shell.getDisplay().sleep();
					}
				}
			}
		} catch(Exception e) {}
		HttpGetThread threadLocal=new HttpGetThread("test"+String.valueOf(Math.random()),url,dataName,dataContent,typeOperation,true,timeoutSupplement);
		// Only synchronous requests become the shared thread, so later calls never interrupt or
		// wait for asynchronous ones.
		if(synchronous) thread=threadLocal;
		threadLocal.start();
		// Loops while dispatching SWT events, sleeping only when the queue is empty, until statusI
		// leaves -1.
		if(!waitReturn&&!showProgress) return(threadLocal); else {
			while((threadLocal!=null)&&(threadLocal.getStatusI().intValue()<0)) {
				System.out.print("");
				try{
					if((shell!=null)&&!shell.isDisposed()&&!shell.getDisplay().readAndDispatch()) {
						shell.getDisplay().sleep();
					}
				} catch(Exception ignore) {}
			}
		}
		// On a timeout the window is disposed at once rather than waiting for delayStop.
		if((threadLocal!=null)&&(threadLocal.getStatusI().intValue()==1)&&((shell!=null)&&!shell.isDisposed())) {
			shell.dispose();
		}
		return(threadLocal);
	 }

	/**
	 * Disposes any existing window and builds a modal, always-on-top one with a label and a bar;
	 * indeterminate is an SWT style bit for the bar, and max sets its range.
	 */
	private static void displayShell(int indeterminate,final int max,final String labelS) {
		if((shell!=null)&&!shell.isDisposed()) shell.dispose();
		final Display display=PlatformUI.getWorkbench().getDisplay();
		shell=new Shell(display,SWT.ON_TOP|SWT.APPLICATION_MODAL);
		final GridLayout layout=new GridLayout(1,true);
		shell.setLayout(layout);
		Label label=new Label(shell,SWT.NONE);
		label.setText(labelS);
		progressBarShell = new ProgressBar(shell,SWT.HORIZONTAL|SWT.SMOOTH|SWT.FLAT|indeterminate);
		progressBarShell.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		progressBarShell.setMaximum(max);
		shell.pack();
		final Rectangle splashRect=shell.getBounds();
		// Centres the window on its monitor, then moves it 55 pixels lower.
		final int height=shell.getMonitor().getBounds().height-splashRect.height;
		final int width=shell.getMonitor().getBounds().width-splashRect.width;
		shell.setLocation(shell.getMonitor().getBounds().x+width/2,shell.getMonitor().getBounds().y+height/2+55);

		shell.setFocus();
		shell.pack();
		shell.open();

		shell.setFocus();
		shell.pack();
		shell.open();

		shell.setFocus();
		shell.pack();
		shell.open();
	 }
	
	/**
	 * getBytes() encodes with the platform default charset.
	 */
	protected void write(String s,OutputStream os) throws IOException {
		os.write(s.getBytes());
		}
}
