package com.rallebex.utils;

import java.io.IOException;

/**
 * Runs a command and collects what it printed.
 */
public class CommandExecution {

	public static class CommandResult {
		public String successMsg = "";
		public String errorMsg = "";
	}

	/**
	 * Waits for the command; its stdout goes to successMsg and its stderr to errorMsg.
	 */
	public static CommandResult execCommand(String command, String[] env) {
		final CommandResult result = new CommandResult();
		try {
			final Process process = Runtime.getRuntime().exec(command, env);
			// stderr is read beside stdout, so neither pipe can fill up and stall the command.
			Thread errReader = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						result.errorMsg = FileUtil.readText(process.getErrorStream());
					} catch (IOException e) {
						result.errorMsg = e.toString();
					}
				}
			});
			errReader.start();
			result.successMsg = FileUtil.readText(process.getInputStream());
			errReader.join();
			process.waitFor();
		} catch (IOException | InterruptedException e) {
			result.errorMsg = e.toString();
		}
		return result;
	}
}
