/*
 * Uploads one file per call as a multipart POST on its own background thread and reports the
 * outcome on the main thread. The String overload turns a path into a File and delegates to the
 * File overload, which builds the query URL, starts the thread and records it so cancel can
 * interrupt it later. The listener's runtime type decides what extra work is done:
 * OnUploadResultListener2 gets byte-level progress through MyFilePart and OutputStreamProgress,
 * and OnUploadAnswerListener also receives the response body. finsh maps the final status to
 * onSuccess or onError.
 */
package com.android.volley.toolbox;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.welravio.app.shitai.common.MyLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;

public class UploadImage {
	public UploadImage() {
	}

	/**
	 * Each started upload thread is added here and kept until cancel clears the list; finished
	 * threads are not removed on their own.
	 */
	private List<Thread> mThreadList = new ArrayList<Thread>();

	public void upload(String targetURL, String targetFileBitmap, final OnUploadResultListener listener, String id,
			String name, String cate_id, String upload_flag) {
		// An empty URL or path returns without touching the listener, so the caller gets no
		// callback at all.
		if (TextUtils.isEmpty(targetURL) || TextUtils.isEmpty(targetFileBitmap))
			return;
		File file = new File(targetFileBitmap);
		upload(targetURL, file, listener, id, name, cate_id, upload_flag);
	}

	/**
	 * @param cate_id     :分类id，不为null时附加到请求参数
	 * @param upload_flag :不为null时附加到请求参数
	 */
	public void upload(String targetURL, final File targetFile, final OnUploadResultListener listener, String id,
			String name, String cate_id, String upload_flag) {
		String source;
		// The same silent return happens when the file is null or does not exist yet.
		if (TextUtils.isEmpty(targetURL) || targetFile == null || !targetFile.exists())
			return;

		// id and name are URL-encoded before they are appended; a null value becomes the text
		// "null" in the query.
		source = targetURL + "?id=" + Uri.encode(id) + "&file_name=" + Uri.encode(name);
		// category_id and upload_flag are appended as given, without Uri.encode; for example base
		// URL "base", id 7, name "a b.jpg" and cate_id 3 give
		// base?id=7&file_name=a%20b.jpg&category_id=3.
		if (cate_id != null) {
			source += "&category_id=" + cate_id;
		}
		if(upload_flag!=null){
			source +="&upload_flag="+upload_flag;
		}
		
		MyLog.d("upload url:" + source);

		final PostMethod filePost = new PostMethod(source);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					final Part[] parts;
					// OnUploadResultListener2 extends OnUploadResultListener, so it has to be
					// tested first to get the counting MyFilePart; a null listener fails both
					// tests and leaves parts null.
					if (listener instanceof OnUploadResultListener2) {
						parts = new Part[] { new MyFilePart(targetFile.getName(), targetFile, listener) };
					} else if (listener instanceof OnUploadResultListener) {
						parts = new Part[] { new FilePart(targetFile.getName(), targetFile) };

					} else {
						parts = null;

					}

					filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost.getParams()));
					HttpClient client = new HttpClient();
					// Only connection setup is limited to 5000 ms; no read timeout is set here.
					client.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
					final int status = client.executeMethod(filePost);
					// The body is read on this worker thread, before the finally block releases
					// the connection, and only when the listener can take an answer.
					final String answer = listener instanceof OnUploadAnswerListener ? filePost.getResponseBodyAsString() : null;
					Handler mainThread = new Handler(Looper.getMainLooper());
					// On the main looper onAnswer runs first, then onSuccess or onError from the
					// status.
					mainThread.post(new Runnable() {
						@Override
						public void run() {
							if (answer != null) {
								((OnUploadAnswerListener) listener).onAnswer(answer);
							}
							finsh(status, listener);
						}
					});
				} catch (FileNotFoundException e) {
					// A FileNotFoundException is only printed; no callback is posted for it.
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					// Any other failure is reported as status 304, which finsh treats like every
					// non-200 code, so onError is called.
					Handler mainThread = new Handler(Looper.getMainLooper());
					mainThread.post(new Runnable() {
						@Override
						public void run() {
							finsh(304, listener);
						}
					});

				} finally {
					// Runs on both the success and failure paths, after the body has already been
					// read.
					filePost.releaseConnection();
				}
			}
		});
		thread.start();
		// The thread is recorded only after it has started, for cancel to find.
		mThreadList.add(thread);

	}

	/**
	 * Passes every write through to outstream and after each one posts a percentage of total to
	 * the listener on the main thread.
	 */
	public class OutputStreamProgress extends OutputStream {
		private final OutputStream outstream;
		private OnUploadResultListener2 listener;

		public OutputStreamProgress(final OutputStream outstream, long total, OnUploadResultListener2 listener) {
			super();
			this.outstream = outstream;
			this.total = total;
			this.listener = listener;
		}

		private long total = 0;

		@Override
		public void write(int b) throws IOException {
			outstream.write(b);
			add(1);
		}

		@Override
		public void write(byte[] b) throws IOException {
			outstream.write(b);
			add(b.length);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			outstream.write(b, off, len);
			add(len);
		}

		private volatile long bytesWritten = 0;

		private void add(int len) {
			// Each posted Runnable reads bytesWritten when it runs, not when posted, so queued
			// posts can repeat a later value; with total 2000 and 500 bytes written it reports
			// 500*100/2000 = 25. Single-byte writes post one message per byte.
			bytesWritten += len;
			if (listener != null) {
				Handler mainThread = new Handler(Looper.getMainLooper());
				mainThread.post(new Runnable() {
					@Override
					public void run() {
						listener.proecss((int) (bytesWritten * 100 / total));
					}
				});
			}
		}

		@Override
		public void flush() throws IOException {
			outstream.flush();
		}

		@Override
		public void close() throws IOException {
			outstream.close();
		}

		public long getWrittenLength() {
			return bytesWritten;
		}

	}

	/**
	 * Only 200 counts as success; every other status, including the 304 used for exceptions, calls
	 * onError, and a null listener is skipped.
	 */
	public void finsh(int sendstatus, OnUploadResultListener listener) {

		Log.d("devlog2", "status::" + sendstatus);

		if (sendstatus == 200) {
			if (listener != null)
				listener.onSuccess();
		} else {
			if (listener != null)
				listener.onError();
		}
	}

	public interface OnUploadResultListener {
		void onSuccess();

		void onError();
	}

	/** Also gets the server's answer (the address of the file), before onSuccess or onError. */
	public interface OnUploadAnswerListener extends OnUploadResultListener {
		void onAnswer(String answer);
	}

	/**
	 * proecss receives the percentage computed in OutputStreamProgress, bytes written times 100
	 * over the file length.
	 */
	public interface OnUploadResultListener2 extends OnUploadResultListener {
		void proecss(int proecss);
	}

	/**
	 * Interrupts only threads that are still alive, then forgets all of them; callbacks already
	 * posted to the main thread are not removed.
	 */
	public void cancel() {
		for (Thread t : mThreadList) {
			if (t.isAlive())
				t.interrupt();
		}
		mThreadList.clear();
	}

	/**
	 * Routes only the file bytes through OutputStreamProgress, so the headers and boundaries
	 * written by sendStart and sendEnd are not counted toward progress.
	 */
	public class MyFilePart extends FilePart {
		public MyFilePart(String name, File file, OnUploadResultListener listener) throws FileNotFoundException {
			super(name, file);
			// The cast holds because upload builds this part only for an OnUploadResultListener2.
			this.listener = (OnUploadResultListener2) listener;
		}

		@Override
		public void send(OutputStream out) throws IOException {
			super.send(out);
		};

		private com.android.volley.toolbox.UploadImage.OnUploadResultListener2 listener;

		@Override
		protected void sendData(OutputStream out) throws IOException {
			// lengthOfData gives the file's size, which serves as the 100% mark for progress.
			OutputStreamProgress p = new OutputStreamProgress(out, lengthOfData(), listener);
			super.sendData(p);
		}

		@Override
		protected void sendStart(OutputStream out) throws IOException {
			super.sendStart(out);
		}

		@Override
		protected void sendEnd(OutputStream out) throws IOException {
			super.sendEnd(out);
		}
	}

}
