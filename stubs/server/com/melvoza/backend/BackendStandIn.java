/*
 * Stand-in for the app's backend, the JSON-over-HTTP service behind Config's /api/krok/ endpoints,
 * which can't be had here. A small HTTP/1.1 server on 127.0.0.1 at a free port (a plain socket, since
 * the JDK's HttpServer rewrites "Set-Cookie" as "Set-cookie", which the app does not read); users,
 * sessions, tests and messages are kept in memory, and the questions come from questions.json beside this file. A
 * session is the cookie set at log-in or sign-up. Nothing here makes a test active: like a licence
 * server it accepts no activation number.
 */
package com.melvoza.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.melvoza.app.entity.Notification;
import com.melvoza.app.entity.OfflineTest;
import com.melvoza.app.entity.Source;
import com.melvoza.app.entity.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One daemon thread accepts connections one at a time and passes each to handle. Holding the
 * instance lock it shares with signUp, testsOf, messagesOf and answerNext, handle reads a single
 * request, takes the call name from the last path segment, and writes one reply before the socket
 * closes. A reply queued by answerNext for that call is used once and removed before any dispatch.
 * Otherwise login, SignUp, CheckUserName, ResetPassword, GetKrokSources and GetKrokNextQuestion
 * are answered without a session, and every other call reaches sessionCall only when the session
 * cookie maps to a user, getting 401 if not. Strings go out as they are, booleans and numbers as
 * their text, and anything else as Gson JSON.
 */
public class BackendStandIn {

	private static BackendStandIn shared;

	private final Gson gson = new Gson();
	private final ServerSocket server;
	private final List<OfflineTest> bank;
	private final Map<String, JsonObject> users = new LinkedHashMap<>();
	private final Map<String, String> sessions = new HashMap<>();
	private final Map<String, List<Test>> tests = new HashMap<>();
	private final Map<String, List<Notification>> messages = new HashMap<>();
	private final Map<String, Integer> readMessages = new HashMap<>();
	private final Map<String, String[]> forcedAnswers = new HashMap<>();
	private long nextUserID = 1;
	private int nextChatID = 1;

	/** Starts the server once and points the app's Config at it through the "krok.host" setting. */
	public static synchronized BackendStandIn shared() throws IOException {
		if (shared == null) {
			shared = new BackendStandIn();
			System.setProperty("krok.host", shared.url());
		}
		return shared;
	}

	BackendStandIn() throws IOException {
		bank = gson.fromJson(new InputStreamReader(BackendStandIn.class.getResourceAsStream("questions.json"),
				StandardCharsets.UTF_8), new TypeToken<List<OfflineTest>>() {
		}.getType());
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			while (true)
				try (Socket socket = server.accept()) {
					handle(socket);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}, "backend-stand-in");
		accept.setDaemon(true);
		accept.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getLocalPort();
	}

	/** Creates an account as the SignUp call does; the answer is the stored user. */
	public synchronized JsonObject signUp(JsonObject user) {
		String name = user.get("UserName").getAsString();
		if (users.containsKey(name))
			return null;
		user = user.deepCopy();
		user.addProperty("UserID", nextUserID++);
		user.addProperty("NotificationID", "");
		users.put(name, user);
		return user;
	}

	/** The user's tests, as GetUserTests answers them. */
	public synchronized List<Test> testsOf(String userName) {
		return tests.computeIfAbsent(userName, k -> new ArrayList<>());
	}

	/** The user's conversation with the admins, oldest first. */
	public synchronized List<Notification> messagesOf(String userName) {
		return messages.computeIfAbsent(userName, k -> new ArrayList<>());
	}

	/** Answers the next request to that call with 200, these header lines and this body, as a faulty server might. */
	public synchronized void answerNext(String call, String headerLines, String body) {
		forcedAnswers.put(call, new String[] { headerLines, body });
	}

	/** Reads one request (request line, headers, a Content-Length body), answers it and closes. */
	private synchronized void handle(Socket socket) throws IOException {
		InputStream in = socket.getInputStream();
		String path = readLine(in).split(" ")[1];
		String call = path.substring(path.lastIndexOf('/') + 1).split("\\?")[0];
		int length = 0;
		String cookie = null;
		for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
			String name = line.substring(0, line.indexOf(':')).trim();
			String value = line.substring(line.indexOf(':') + 1).trim();
			if (name.equalsIgnoreCase("Content-Length"))
				length = Integer.parseInt(value);
			else if (name.equalsIgnoreCase("Cookie"))
				cookie = value;
		}
		JsonElement parsed = JsonParser.parseString(new String(in.readNBytes(length), StandardCharsets.UTF_8));
		JsonObject body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
		String user = sessions.get(sessionToken(cookie));
		StringBuilder headers = new StringBuilder();
		int status = 200;
		Object answer;
		String[] forced = forcedAnswers.remove(call);
		if (forced != null) {
			headers.append(forced[0]);
			answer = forced[1];
		} else
		switch (call) {
		case "login": {
			JsonObject found = users.get(text(body, "UserName"));
			if (found == null || !text(found, "Password").equals(text(body, "Password"))) {
				status = 401;
				answer = "";
			} else
				answer = startSession(headers, found);
			break;
		}
		case "SignUp": {
			JsonObject created = signUp(body);
			if (created == null) {
				status = 409;
				answer = "";
			} else
				answer = startSession(headers, created);
			break;
		}
		case "CheckUserName":
			answer = !users.containsKey(text(body, "UserName"));
			break;
		case "ResetPassword":
			answer = users.values().stream().anyMatch(u -> text(u, "Email").equalsIgnoreCase(text(body, "Email")));
			break;
		case "GetKrokSources": {
			Map<String, Source> sources = new LinkedHashMap<>();
			for (OfflineTest question : questionsOf(body)) {
				Source source = new Source();
				source.setSource(question.getSource());
				source.setSourceDescription(question.getSourceDescription());
				sources.putIfAbsent(question.getSource() + "\n" + question.getSourceDescription(), source);
			}
			answer = new ArrayList<>(sources.values());
			break;
		}
		case "GetKrokNextQuestion": {
			OfflineTest next = new OfflineTest();
			for (OfflineTest question : questionsOf(body))
				if (question.getSource().equals(text(body, "Source"))
						&& question.getSourceDescription().equals(text(body, "SourceDescription"))
						&& question.getTestID() > body.get("LastTestID").getAsLong()
						&& (next.getTestID() == 0 || question.getTestID() < next.getTestID()))
					next = question;
			answer = next.getTestID() == 0 ? "{\"TestID\":0}" : next;
			break;
		}
		default:
			if (user == null) {
				status = 401;
				answer = "";
			} else {
				Object[] reply = sessionCall(call, user, body);
				status = (Integer) reply[0];
				answer = reply[1];
			}
		}
		byte[] bytes = (answer instanceof String ? (String) answer
				: answer instanceof Boolean || answer instanceof Number ? answer.toString() : gson.toJson(answer))
				.getBytes(StandardCharsets.UTF_8);
		OutputStream out = socket.getOutputStream();
		out.write(("HTTP/1.1 " + status + " " + (status == 200 ? "OK" : "Error") + "\r\nContent-Type: application/json; charset=utf-8\r\n"
				+ "Content-Length: " + bytes.length + "\r\nConnection: close\r\n" + headers + "\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(bytes);
		out.flush();
	}

	/** The calls that need a session: {status, answer}. */
	private Object[] sessionCall(String call, String user, JsonObject body) {
		List<Test> userTests = testsOf(user);
		List<Notification> conversation = messagesOf(user);
		switch (call) {
		case "AddUserTest": {
			if (text(body, "ActivationNo").length() > 0 || find(userTests, body) != null)
				return new Object[] { 200, false };
			Test test = new Test();
			test.setKrok(text(body, "Krok"));
			test.setLanguage(text(body, "Language"));
			test.setFaculty(text(body, "Faculty"));
			test.setUserID(users.get(user).get("UserID").getAsLong());
			test.setConcatinatedName(examNumber(body));
			userTests.add(test);
			return new Object[] { 200, true };
		}
		case "GetUserTests":
			return new Object[] { 200, userTests };
		case "GetOfflineKrokTests": {
			Test test = find(userTests, body);
			if (test == null || !test.getIsActive())
				return new Object[] { 403, "" };
			return new Object[] { 200, questionsOf(body) };
		}
		case "GetNotificationMessageList":
			return new Object[] { 200, conversation };
		case "AddNoticationMessage":
			conversation.add(new Notification(nextChatID++, false,
					new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), text(body, "Message")));
			return new Object[] { 200, true };
		case "MakeNotificationMessageRead":
			readMessages.put(user, conversation.size());
			return new Object[] { 200, true };
		case "GetUnReadNotificationMessageCount": {
			int unread = 0;
			for (Notification message : conversation.subList(readMessages.getOrDefault(user, 0), conversation.size()))
				if (message.getIsServerMessage())
					unread++;
			return new Object[] { 200, unread };
		}
		case "AddNoticationID":
			users.get(user).addProperty("NotificationID", text(body, "NotificationID"));
			return new Object[] { 200, true };
		default:
			return new Object[] { 404, "" };
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read())
			if (c != '\r')
				line.append((char) c);
		return line.toString();
	}

	private String startSession(StringBuilder headers, JsonObject user) {
		String token = UUID.randomUUID().toString();
		sessions.put(token, text(user, "UserName"));
		headers.append("Set-Cookie: session=").append(token).append("\r\n");
		return gson.toJson(user);
	}

	private static String sessionToken(String cookieHeader) {
		if (cookieHeader != null)
			for (String pair : cookieHeader.split(";"))
				if (pair.trim().startsWith("session="))
					return pair.trim().substring("session=".length());
		return null;
	}

	private List<OfflineTest> questionsOf(JsonObject exam) {
		List<OfflineTest> questions = new ArrayList<>();
		for (OfflineTest question : bank)
			if (question.getKrok().equals(text(exam, "Krok")) && question.getLanguage().equals(text(exam, "Language"))
					&& question.getFaculty().equals(text(exam, "Faculty")))
				questions.add(question);
		return questions;
	}

	private static Test find(List<Test> userTests, JsonObject exam) {
		for (Test test : userTests)
			if (test.getKrok().equals(text(exam, "Krok")) && test.getLanguage().equals(text(exam, "Language"))
					&& test.getFaculty().equals(text(exam, "Faculty")))
				return test;
		return null;
	}

	/** Krok, language and faculty numbers as the app reads a ConcatinatedName, "121" for KROK-1, English, General Medicine. */
	private static String examNumber(JsonObject exam) {
		return "" + (Arrays.asList("KROK-1", "KROK-2", "KROK-3").indexOf(text(exam, "Krok")) + 1)
				+ (Arrays.asList("Russian", "English", "Ukrainian").indexOf(text(exam, "Language")) + 1)
				+ (Arrays.asList("General Medicine", "Dental Faculty", "Pharm Faculty").indexOf(text(exam, "Faculty")) + 1);
	}

	private static String text(JsonObject object, String key) {
		JsonElement value = object.get(key);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}
}
