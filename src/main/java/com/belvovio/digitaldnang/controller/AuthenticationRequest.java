/*
 * Carries the input data of one authentication prompt and relays its outcome to at most one
 * listener: accept hands the entered password to onAccept, cancel calls onCancel, and both do
 * nothing until setListener has supplied a non-null listener.
 */
package com.belvovio.digitaldnang.controller;

/**
 * Implementazione dell'interfaccia dell'interazione con l'input esterno dell'utente
 */

public class AuthenticationRequest {

	private String inputData;
	private AuthenticationRequestListener listener;

	public AuthenticationRequest(final String inputData) {
		this.inputData = inputData;
	}

	public String getInputData() {
		return inputData;
	}

	public void setListener(final AuthenticationRequestListener listener) {
		this.listener = listener;
	}

	public void accept(final String password) {
		if (listener != null) {
			listener.onAccept(password);
		}
	}

	public void cancel() {
		if (listener != null) {
			listener.onCancel();
		}
	}

	public interface AuthenticationRequestListener {

		void onAccept(final String password);

		void onCancel();

	}
}
