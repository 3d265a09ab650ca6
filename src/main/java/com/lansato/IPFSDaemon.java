/*
 * Sets up and queries a local IPFS node that runs from a binary copied out of the app's assets
 * into its files directory. The constructor fixes the repo path and treats a missing repo version
 * file as a first run. On a first run, init copies the ABI-matched binary, runs `init`, replaces
 * the bootstrap list, copies a swarm key and writes datastore and address config; every init call
 * then starts IPFSDaemonService to launch the daemon. Each command runs the binary with IPFS_PATH
 * pointing at the repo. The getters read the running node's HTTP API through IPFSApi and return
 * zero or empty when the call yields null or a field is missing.
 */
package com.lansato;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import com.rallebex.utils.CommandExecution;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IPFSDaemon {
	/**
	 * Created by the first getInstance call; later calls get this same object back, whatever
	 * context they pass.
	 */
	private static IPFSDaemon instance = null;
	private Context m_androidContext = null;
	/**
	 * Set once in the constructor; init reads it but never updates it.
	 */
	private boolean m_isFirstRun = false;
	private String m_ipfsId = "";
	private String m_ipfsPublicKey = "";
	private String m_ipfsPath = "";
	
	public IPFSDaemon(Context context) {
		m_androidContext = context;

		// The binary and the repo both live under this directory, so it has to exist before either
		// path is used.
		File file = m_androidContext.getFilesDir();
		if (!file.exists()) {
			file.mkdirs();
		}

		// Passed as IPFS_PATH to every command, so all of them share one repo.
		m_ipfsPath = getRepoPath().getPath();
		// `ipfs init` creates the version file in the repo, so its absence means the repo has not
		// been initialized yet.
		m_isFirstRun = isFirstRun();
	}
	
	/**
	 * The context given on the first call is the one kept for the life of the instance.
	 */
	public static IPFSDaemon getInstance(Context context) {
		if (instance == null) {
			instance = new IPFSDaemon(context);
		}
		
		return instance;
	}
	
	private File getBinaryFile() {
		File file = new File(m_androidContext.getFilesDir(), "ipfsbin");
		return file;
	}
	
	private File getRepoPath() {
		File file = new File(m_androidContext.getFilesDir(), ".ipfs_repo");		
		return file;
	}
	
	/**
	 * Points into the same directory as getRepoPath, which is built again here.
	 */
	private File getVersionFile() {
		File pFile = new File(m_androidContext.getFilesDir(), ".ipfs_repo");
		File file = new File(pFile, "version");
		return file;
	}
	
	public void init() {
		// ipfs init
		if (m_isFirstRun) {
			// ipfs binary
			copyIpfsBinary(m_androidContext);
			File ipfsBinary = getBinaryFile();
			// The copy in copyIpfsBinary writes a plain file, and Runtime.exec cannot start it
			// without the execute bit.
			ipfsBinary.setExecutable(true);
			
			// ipfs init
			try {
				Process initIpfs = run("init");
				// No process means the binary cannot be started (for example a failed copy): nothing
				// below could run either, so init stops and the next start, still a first run, tries
				// again.
				if (initIpfs == null) {
					return;
				}
				// Waiting here ensures the repo exists before the bootstrap commands change its
				// config.
				initIpfs.waitFor();
				
				// Removing the default peers leaves only the two added next as bootstrap peers.
				Process rmDefaultBootstrap = run("bootstrap rm --all");
				rmDefaultBootstrap.waitFor();
				
				Process addBootstrap1 = run("bootstrap add /ip4/203.0.113.1/tcp/4001/ipfs/QmYV7rN8hdzEA1PLfBu14DXWSB8bK51rgJYamcmNd2EDN5");
				addBootstrap1.waitFor();
				Process addBootstrap2 = run("bootstrap add /ip4/203.0.113.2/tcp/4001/ipfs/QmZCWaKcZnXoGmdAtGkoD95qMj2374f4ZrwDu8xVRuwd5Q");
				addBootstrap2.waitFor();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// This runs after init so the repo directory already exists; a swarm.key in the repo
			// limits the node to peers that hold the same key.
			copySwarmKey(m_androidContext);
		}
		
		if (m_isFirstRun) {
			try {
				// These config writes run only on first run, before the daemon is started, so that it
				// comes up on these addresses and limits.
				Process setDatastore = run("config Datastore.StorageMax 1GB");
				setDatastore.waitFor();
				Process setGcperiod = run("config Datastore.GCPeriod 0.2h");
				setGcperiod.waitFor();
				Process setGeteway = run("config Addresses.Gateway /ip4/0.0.0.0/tcp/8080");
				setGeteway.waitFor();
				Process setApi = run("config Addresses.API /ip4/127.0.0.1/tcp/4002");
				setApi.waitFor();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// ipfs daemon
		m_androidContext.startService(new Intent(m_androidContext, IPFSDaemonService.class));
		// The daemon starts asynchronously in the service; this fixed one-second pause is the only
		// wait before init returns.
		sleepWait(1000);
	}
	
	/**
	 * Builds the same command line as run but executes it through CommandExecution, logging its
	 * output and error messages instead of returning a process.
	 */
	public void execCommand(String cmd) {
		String command = getBinaryFile().getPath() + " " + cmd;
		String[] env = new String[1];
		env[0] = "IPFS_PATH=" + m_ipfsPath;
		CommandExecution.CommandResult res = CommandExecution.execCommand(command, env);
		Log.i("IPFS", res.successMsg);
		Log.i("IPFS_ERR", res.errorMsg);
	}
	
	/**
	 * Returns null when the process cannot be started.
	 */
	public Process run(String cmd) {
		// Runtime.exec splits this string on whitespace, so no single argument can contain a
		// space.
		String command = getBinaryFile().getPath() + " " + cmd;
		String[] env = new String[1];
		// Because a non-null env array replaces the child's whole environment, IPFS_PATH is the
		// only variable the binary sees.
		env[0] = "IPFS_PATH=" + m_ipfsPath;
		
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(command, env);
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        return process;
	}
	
	/**
	 * Makes its own request to /api/v0/id, separate from the one in _getPublicKey.
	 */
	private String _getIpfsId() {
		String ipfsId = "";
		JSONObject obj = IPFSApi.getInstance().execApi("/api/v0/id");
		if (obj != null) {
			try {
				ipfsId = obj.getString("ID");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return ipfsId;
	}
	
	public String getIpfsId() {
		m_ipfsId = _getIpfsId();
		return m_ipfsId;
	}
	
	private String _getPublicKey() {
		String publicKey = "";
		JSONObject obj = IPFSApi.getInstance().execApi("/api/v0/id");
		if (obj != null) {
			try {
				publicKey = obj.getString("PublicKey");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return publicKey;
	}
	
	public String getPublicKey() {
		m_ipfsPublicKey = _getPublicKey();
		return m_ipfsPublicKey;
	}
	
	/**
	 * Expects the GB form written by init and setStorageMax; for example, "1GB" has its suffix
	 * stripped and parses to 1.0.
	 */
	public float getStorageMax() {
		float size = 0;
		JSONObject obj = IPFSApi.getInstance().execApi("/api/v0/config/Datastore.StorageMax");
		if (obj != null) {
			try {
				String value = obj.getString("Value");
				value = value.replace("GB", "");
				size = Float.parseFloat(value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return size;
	}
	
	public int getStorageUsedPercent() {
		int percent = 0;
		JSONObject obj = IPFSApi.getInstance().execApi("/api/v0/repo/stat");
		if (obj != null) {
			try {
				long RepoSize = obj.getLong("RepoSize");
				long StorageMax = obj.getLong("StorageMax");
				
				// Float division, then floor: RepoSize 268435456 and StorageMax 1073741824 give
				// 0.25 × 100, which is 25.
				percent = (int)Math.floor((float)RepoSize / (float)StorageMax * 100);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return percent;
	}
	
	/**
	 * Starts the config command without waiting for it or checking its result.
	 */
	public void setStorageMax(int size) {
		run("config Datastore.StorageMax " + size + "GB");
	}
	
	/**
	 * Reads the TotalOut counter from the node's bandwidth stats.
	 */
	public long getTotalOut() {
		long totalOut = 0;
		JSONObject obj = IPFSApi.getInstance().execApi("/api/v0/stats/bw");
		if (obj != null) {
			try {
				totalOut = obj.getLong("TotalOut");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return totalOut;
	}
	
	/**
	 * Also returns 0 when the API call fails, and IPFSDaemonService treats 0 as a dead link.
	 */
	public int getPeerCount() {
		int peerCount = 0;
		JSONObject obj = IPFSApi.getInstance().execApi("/api/v0/swarm/peers");
		if (obj != null) {
			try {
				JSONArray Peers = obj.getJSONArray("Peers");
				peerCount = Peers.length();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return peerCount;
	}
	
	private boolean isFirstRun() {	    
		return !getVersionFile().exists();
	}
	
	private void copySwarmKey(Context context) {
		try {
			InputStream in = context.getResources().getAssets().open("ipfs/swarm.key");
			File outFile = new File(getRepoPath(), "swarm.key");
			OutputStream out = new FileOutputStream(outFile);
			byte[] buf = new byte[1024];
			int len;
			// When a read returns zero bytes, a single-byte read stands in for it, so the loop
			// keeps moving and still stops at end of stream.
			while ((len = in.read(buf)) != -1){
			    if (len != 0) {
			    	out.write(buf, 0, len);
			    } else {
			    	int c = in.read();
			    	if (c < 0) {
			    		break;
			    	}
			    	out.write(c);
			    }
			}
			in.close();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void copyIpfsBinary(Context context) {
		try {
			AssetManager mAssetManager = context.getResources().getAssets();
			// Maps the primary ABI to an asset name under ipfs/; an unmatched ABI gives "unknown",
			// and when that asset fails to open the exception is printed and no binary is written.
			String binaryFile = "ipfs/" + getBinaryFileByABI(Build.CPU_ABI);
			InputStream in = mAssetManager.open(binaryFile);
			File outFile = getBinaryFile();
			OutputStream out = new FileOutputStream(outFile);
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1){
			    if (len != 0) {
			    	out.write(buf, 0, len);
			    } else {
			    	int c = in.read();
			    	if (c < 0) {
			    		break;
			    	}
			    	out.write(c);
			    }
			}
			in.close();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private String getBinaryFileByABI(String CPU_ABI) {
		String binFile = "unknown";
		
        // For example, "x86_64" maps to "x86", "arm64-v8a" and "armeabi-v7a" map to "arm", and
        // anything else stays "unknown".
        if (CPU_ABI.toLowerCase().startsWith("x86")) {
        	binFile = "x86";
        } else if (CPU_ABI.toLowerCase().startsWith("arm")) {
        	binFile = "arm";
        }
        
		return binFile;
	}
	
	/**
	 * An interruption cuts the pause short and is only printed.
	 */
	private void sleepWait(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
