/*
 * Stand-in for the app's SOAP web service (the real one cannot be had here): the in-memory state,
 * seeded from seed.json, and one public method per web method, named as the operation. Each
 * stores what the app sends or answers from what was stored, in the format its parser reads.
 */
package com.peltera.wqt.standin;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ServiceState {
	/** The parameters of one call, and the host the app addressed (for file URLs). */
	static final class Call {
		final Map<String, String> params;
		final String host;

		Call(Map<String, String> params, String host) {
			this.params = params;
			this.host = host;
		}

		String s(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		int i(String name) {
			return Integer.parseInt(s(name).trim());
		}

		double d(String name) {
			return Double.parseDouble(s(name).trim());
		}

		JSONObject json() throws JSONException {
			return new JSONObject(s("jsonData"));
		}
	}

	static class Item {
		int id;
	}

	static final class User extends Item {
		int account, type, department, leader;
		String name, password, phone, position;
	}

	static final class Customer extends Item {
		int userId;
		String name, area, address, phone, email, fax, contact, info;
		double lat, lng;
	}

	/** One task per acceptor. */
	static final class Task extends Item {
		int acceptor, creator, customerId, category;
		String name, description, overTime;
		Date created;
		boolean ended;
	}

	static final class Report extends Item {
		int userId, customerId, type;
		String title, content, photo, recording;
		Date created;
	}

	static final class SignIn {
		int userId, customerId;
		String kind, address, remark, photo, recording;
		double lat, lng;
		Date created;
	}

	static final class Notice extends Item {
		int sender;
		String title, content;
		Date created;
		Set<Integer> to = new HashSet<Integer>(), read = new HashSet<Integer>();
		Map<Integer, String> replies = new HashMap<Integer, String>();
	}

	static final class Expense extends Item {
		int userId, usageType, status;
		String userName, purpose;
		double total;
		Date applied, usage;
	}

	static final class Trip {
		int userId, status;
		String userName, reason, from, to;
		Date start, end, applied;
	}

	static final class PayMoney {
		int userId;
		Date time;
		JSONObject row;
	}

	/** Work plans, work orders and feedback: kept as sent. */
	static final class Received {
		JSONObject data;
		String photo, recording;
		Date time = new Date();
	}

	private static final int CHECKING = 2; // BaseApp.apply_status: 0 refused, 1 passed, 2 waiting

	private final List<User> users = new ArrayList<User>();
	private final List<JSONObject> departments = new ArrayList<JSONObject>();
	private final List<PayMoney> payMoney = new ArrayList<PayMoney>();
	private final List<String> categories = new ArrayList<String>();
	private final String upgrade;
	private final List<Customer> customers = new ArrayList<Customer>();
	private final List<Task> tasks = new ArrayList<Task>();
	private final List<Report> reports = new ArrayList<Report>();
	private final List<SignIn> signIns = new ArrayList<SignIn>();
	private final List<Notice> notices = new ArrayList<Notice>();
	private final List<Expense> expenses = new ArrayList<Expense>();
	private final List<Trip> trips = new ArrayList<Trip>();
	private final List<Received> workPlans = new ArrayList<Received>(),
			workBills = new ArrayList<Received>(), advice = new ArrayList<Received>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	ServiceState(String seedText) throws JSONException, ParseException {
		JSONObject seed = new JSONObject(seedText);
		int account = seed.getInt("AccountID");
		JSONArray list = seed.getJSONArray("Departments");
		for (int i = 0; i < list.length(); i++)
			departments.add(Replies.json("ID", list.getJSONObject(i).getInt("ID"),
					"DepartmentName", list.getJSONObject(i).getString("DepartmentName")));
		list = seed.getJSONArray("Users");
		for (int i = 0; i < list.length(); i++) {
			JSONObject u = list.getJSONObject(i);
			User user = new User();
			user.id = u.getInt("UserID");
			user.account = account;
			user.name = u.getString("Username");
			user.password = u.getString("password");
			user.type = u.getInt("UserType");
			user.department = u.getInt("DepartmentId");
			user.leader = u.getInt("LeaderId");
			user.phone = u.getString("CellPhone");
			user.position = u.getString("PositionName");
			users.add(user);
		}
		list = seed.getJSONArray("PayMoney");
		for (int i = 0; i < list.length(); i++) {
			JSONObject p = list.getJSONObject(i);
			PayMoney pay = new PayMoney();
			pay.userId = p.getInt("UserId");
			pay.time = Replies.seedTime(p.getString("CreateTime"));
			pay.row = Replies.json("UserName", p.getString("UserName"), "CreateTime", Replies.netDate(pay.time),
					"ApprovalMoney", p.getDouble("ApprovalMoney"), "OriginalMoney", p.getDouble("OriginalMoney"));
			for (int k = 1; k <= 4; k++) {
				pay.row.put("Usage" + k, p.getString("Usage" + k));
				pay.row.put("Money" + k, p.getDouble("Money" + k));
			}
			payMoney.add(pay);
		}
		list = seed.getJSONArray("TaskCategory");
		for (int i = 0; i < list.length(); i++)
			categories.add(list.getString(i));
		upgrade = seed.getString("AutoUpgrade");
	}

	/** Seeded accounts, one a line: name / password (leader or whose underling). */
	String accounts() {
		StringBuilder text = new StringBuilder();
		for (User u : users) {
			User leader = find(users, u.leader);
			text.append(u.name).append(" / ").append(u.password).append("  (")
					.append(leader == null ? "leader" : "under " + leader.name).append(", ")
					.append(u.position).append(")\n");
		}
		return text.toString();
	}

	byte[] file(String name) {
		return files.get(name);
	}

	// ---- users, departments, settings ----

	public String CheckUserLogin(Call c) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (User u : users)
			if (u.name.equals(c.s("UserName")) && u.password.equals(c.s("PassWord")))
				rows.add(Replies.row("UserID", u.id, "Username", u.name, "UserType", u.type,
						"AccountID", u.account));
		return Replies.dataSet(rows);
	}

	public String Password_Edit(Call c) {
		User u = find(users, c.i("UserId"));
		if (u == null)
			return "10";
		if (!u.password.equals(c.s("OldPwd")))
			return "20";
		u.password = c.s("NewPwd");
		return "1";
	}

	public String WQT_AutoUpgrade(Call c) {
		return upgrade;
	}

	public String Department_GetByAccountId(Call c) {
		JSONArray rows = new JSONArray();
		if (accountOf(c.i("AccountId")))
			for (JSONObject d : departments)
				rows.put(d);
		return rows.toString();
	}

	public String AddressBook_GetByAccountId(Call c) {
		JSONArray rows = new JSONArray();
		for (User u : users)
			if (u.account == c.i("AccountId"))
				rows.put(Replies.json("RealName", u.name, "CellPhone", u.phone, "PositionName", u.position));
		return rows.toString();
	}

	/** The other users of the user's department. */
	public String GetDepartmentUsers(Call c) {
		User me = find(users, c.i("UserId"));
		JSONArray rows = new JSONArray();
		for (User u : users)
			if (me != null && u != me && u.account == me.account && u.department == me.department)
				rows.put(Replies.json("UserName", u.name, "UserId", u.id));
		return rows.toString();
	}

	/** The users whose leader is the user. */
	public String Users_GetByLeaderPermission(Call c) {
		JSONArray rows = new JSONArray();
		for (User u : users)
			if (u.leader == c.i("UserId"))
				rows.put(Replies.json("UserName", u.name, "UserId", u.id));
		return rows.toString();
	}

	// ---- customers ----

	/** ID > 0 updates that customer; answers the id, or -1. */
	public String Customer_Save(Call c) {
		User owner = find(users, c.i("UserID"));
		double lat, lng;
		try {
			lat = c.d("Latitude");
			lng = c.d("Longitude");
		} catch (NumberFormatException e) {
			return "-1";
		}
		Customer cu = c.i("ID") > 0 ? find(customers, c.i("ID")) : new Customer();
		if (owner == null || cu == null || c.s("Name").trim().length() == 0)
			return "-1";
		if (cu.id == 0) {
			cu.id = customers.size() + 1;
			customers.add(cu);
		}
		cu.userId = owner.id;
		cu.name = c.s("Name");
		cu.area = c.s("AreaName");
		cu.address = c.s("Address");
		cu.phone = c.s("Phone");
		cu.email = c.s("Email");
		cu.fax = c.s("Fax");
		cu.contact = c.s("ContactPerson");
		cu.info = c.s("Description");
		cu.lat = lat;
		cu.lng = lng;
		return String.valueOf(cu.id);
	}

	/** The user's customers in a province (State) and city; "" = any. AreaName is "省&市". */
	public String Customer_GetByUserId(Call c) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Customer cu : customers) {
			String[] area = cu.area.split("&", -1);
			String city = area.length > 1 ? area[1] : "";
			if (cu.userId == c.i("UserId") && (c.s("State").length() == 0 || c.s("State").equals(area[0]))
					&& (c.s("City").length() == 0 || c.s("City").equals(city)))
				rows.add(customerRow(cu));
		}
		return Replies.dataSet(rows);
	}

	/** The user's customers within Distance metres of the point, nearest first. */
	public String GetAboutCustomerList(Call c) {
		final double lat = c.d("Latitude"), lng = c.d("Longitude");
		List<Customer> near = new ArrayList<Customer>();
		for (Customer cu : customers)
			if (cu.userId == c.i("userId") && metres(lat, lng, cu.lat, cu.lng) <= c.d("Distance"))
				near.add(cu);
		Collections.sort(near, new Comparator<Customer>() {
			@Override
			public int compare(Customer a, Customer b) {
				return Double.compare(metres(lat, lng, a.lat, a.lng), metres(lat, lng, b.lat, b.lng));
			}
		});
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Customer cu : near)
			rows.add(customerRow(cu));
		return Replies.dataSet(rows);
	}

	/** Read by position: id, name. */
	public String GetCustomer_ByUserID(Call c) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Customer cu : customers)
			if (cu.userId == c.i("UserId"))
				rows.add(Replies.row("CustomerID", cu.id, "CustomerName", cu.name));
		return Replies.dataSet(rows);
	}

	// ---- tasks ----

	public String Task_Add(Call c) {
		try {
			JSONObject j = c.json();
			String name = j.getString("TaskName"), description = j.getString("Description"),
					overTime = j.getString("OverTime");
			int category = j.getInt("TaskType"), creator = j.getInt("CreateUserId"),
					customerId = j.getInt("CustomerId");
			j.getInt("AccountId");
			List<Integer> acceptors = new ArrayList<Integer>();
			for (String id : j.getString("AcceptUserIds").split(","))
				if (id.trim().length() > 0) {
					User u = find(users, Integer.parseInt(id.trim()));
					if (u == null)
						return "false";
					acceptors.add(u.id);
				}
			if (acceptors.isEmpty() || category < 0 || category >= categories.size()
					|| find(users, creator) == null || customerName(customerId) == null)
				return "false";
			Date now = new Date();
			for (int acceptor : acceptors) {
				Task t = new Task();
				t.id = tasks.size() + 1;
				t.acceptor = acceptor;
				t.creator = creator;
				t.customerId = customerId;
				t.category = category;
				t.name = name;
				t.description = description;
				t.overTime = overTime;
				t.created = now;
				tasks.add(t);
			}
			return "true";
		} catch (JSONException e) {
			return "false";
		} catch (NumberFormatException e) {
			return "false";
		}
	}

	public String TaskList_GetByUserId(Call c) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Task t : Replies.page(tasksOf(c.i("UserID"), c.i("ClientId")), c.i("PageIndex"), c.i("PageSize")))
			rows.add(Replies.row("TaskId", t.id, "TaskName", t.name, "CreateTime", Replies.time(t.created),
					"TaskCategory", categories.get(t.category), "Status", status(t), "Description", t.description,
					"CreateUser", find(users, t.creator).name, "StartTime", Replies.time(t.created),
					"EndTime", t.overTime, "CustomerName", customerName(t.customerId), "CustomerID", t.customerId));
		return Replies.dataSet(rows);
	}

	/** Read by position: TaskId, Title, Status. */
	public String GetTaskList_ByUserId(Call c) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Task t : tasksOf(c.i("UserID"), c.i("ClientId")))
			rows.add(Replies.row("TaskId", t.id, "Title", t.name, "Status", status(t)));
		return Replies.dataSet(rows);
	}

	// ---- reports and feedback ----

	/** TaskStatus 1 ends the task, 0 keeps it going, -1 = no task. */
	public String Report_Save(Call c) {
		User u = find(users, c.i("UserID"));
		Task task = find(tasks, c.i("TaskId"));
		int type = c.i("ReportType");
		if (u == null || c.i("TaskId") > 0 && task == null || type < 0 || type >= categories.size()
				|| customerName(c.i("ClientId")) == null)
			return "false";
		Report r = new Report();
		r.id = reports.size() + 1;
		r.userId = u.id;
		r.customerId = c.i("ClientId");
		r.type = type;
		r.title = c.s("Title");
		r.content = c.s("Description");
		r.photo = save(c, "photo", ".jpg");
		r.recording = save(c, "record", ".mp3");
		r.created = new Date();
		reports.add(r);
		if (task != null && c.i("TaskStatus") == 1)
			task.ended = true;
		return "true";
	}

	public String ReportList_GetByUserId(Call c) {
		return reportRows(Replies.page(teamReports(c.i("UserId")), c.i("PageIndex"), c.i("PageSize")));
	}

	public String ReportList_GetByUserIdAndCustomerId(Call c) {
		List<Report> list = new ArrayList<Report>();
		for (Report r : teamReports(c.i("UserId")))
			if (r.customerId == c.i("CustomerId"))
				list.add(r);
		return reportRows(Replies.page(list, c.i("PageIndex"), c.i("PageSize")));
	}

	/** jsonData {UserId, BeginDate?, EndDate?, PageIndex, PageSize}; days inclusive. */
	public String ReportList_GetByUserIdAndDatetime(Call c) {
		List<Report> list = new ArrayList<Report>();
		try {
			JSONObject j = c.json();
			String from = j.has("BeginDate") ? Replies.appDay(j.getString("BeginDate")) : null;
			String to = j.has("EndDate") ? Replies.appDay(j.getString("EndDate")) : null;
			for (Report r : teamReports(j.getInt("UserId"))) {
				String day = Replies.day(r.created);
				if ((from == null || day.compareTo(from) >= 0) && (to == null || day.compareTo(to) <= 0))
					list.add(r);
			}
			list = Replies.page(list, j.getInt("PageIndex"), j.getInt("PageSize"));
		} catch (JSONException e) {
			list.clear();
		} catch (ParseException e) {
			list.clear();
		}
		return reportRows(list);
	}

	public String GetTodayReportList_ByUserId(Call c) {
		String today = Replies.day(new Date());
		List<Report> list = new ArrayList<Report>();
		for (Report r : teamReports(c.i("UserId")))
			if (Replies.day(r.created).equals(today))
				list.add(r);
		return reportRows(list);
	}

	public String Advise_Add(Call c) {
		Received advise = received(c, "UserId", "Title", "Description");
		if (advise == null)
			return "false";
		advise.photo = save(c, "Photo", ".jpg");
		advise.recording = save(c, "Recording", ".mp3");
		advice.add(advise);
		return "true";
	}

	// ---- sign-ins ----

	public String PostSaveSign(Call c) {
		try {
			return signIn(c, "签到", c.i("UserId"), c.i("ClientId"), c.s("Address"), c.d("Lat"), c.d("Lng"), "");
		} catch (NumberFormatException e) {
			return "false";
		}
	}

	/** jsonData {UserId, AccountId, Address, Latitude, Longitude, Remark} */
	public String BusinessTrip_AddSignIn(Call c) {
		try {
			JSONObject j = c.json();
			return signIn(c, "出差签到", j.getInt("UserId"), 0, j.getString("Address"), j.getDouble("Latitude"),
					j.getDouble("Longitude"), j.optString("Remark"));
		} catch (JSONException e) {
			return "false";
		}
	}

	/** jsonData {UserId, AccountId, Address, Latitude, Longitude} */
	public String Attendance_Add(Call c) {
		try {
			JSONObject j = c.json();
			return signIn(c, "考勤签到", j.getInt("UserId"), 0, j.getString("Address"), j.getDouble("Latitude"),
					j.getDouble("Longitude"), "");
		} catch (JSONException e) {
			return "false";
		}
	}

	/** The user's sign-ins, ClientId > 0 = at that customer only. */
	public String GetSigninList_ByUserid(Call c) {
		List<SignIn> list = new ArrayList<SignIn>();
		for (SignIn s : Replies.newestFirst(signIns))
			if (s.userId == c.i("UserID") && (c.i("ClientId") <= 0 || s.customerId == c.i("ClientId")))
				list.add(s);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (SignIn s : Replies.page(list, c.i("PageIndex"), c.i("PageSize")))
			rows.add(Replies.withoutEmpty(Replies.row("CreateTime", Replies.isoTime(s.created),
					"Name", s.customerId > 0 ? find(customers, s.customerId).name : s.kind,
					"Address", s.address, "Photo", s.photo, "Recording", s.recording), "Photo", "Recording"));
		return Replies.dataSet(rows);
	}

	// ---- notices ----

	/** jsonData {AccountId, CreateUserId, NoticeTitle, Description, DepartmentId "1,2,"}; answers the id or -1. */
	public String Notice_Save(Call c) {
		try {
			JSONObject j = c.json();
			int account = j.getInt("AccountId");
			Set<Integer> departmentIds = new HashSet<Integer>();
			for (String id : j.getString("DepartmentId").split(","))
				if (id.trim().length() > 0)
					departmentIds.add(Integer.parseInt(id.trim()));
			Notice n = new Notice();
			n.sender = j.getInt("CreateUserId");
			n.title = j.getString("NoticeTitle");
			n.content = j.getString("Description");
			for (User u : users)
				if (u.account == account && departmentIds.contains(u.department))
					n.to.add(u.id);
			if (find(users, n.sender) == null || n.to.isEmpty())
				return "-1";
			n.id = notices.size() + 1;
			n.created = new Date();
			notices.add(n);
			return String.valueOf(n.id);
		} catch (JSONException e) {
			return "-1";
		} catch (NumberFormatException e) {
			return "-1";
		}
	}

	/**
	 * Notices to the user; Status 0 = not replied by the user, 1 = replied, -1 = all. Read by
	 * position: id, read flag, title, content, time, sender, RowNum, IsReply, reply.
	 */
	public String GetNoticeList(Call c) {
		int userId = c.i("UserID"), status = c.i("Status");
		List<Notice> list = new ArrayList<Notice>();
		for (Notice n : Replies.newestFirst(notices))
			if (n.to.contains(userId) && (status < 0 || (status == 1) == n.replies.containsKey(userId)))
				list.add(n);
		int rowNum = c.i("PageIndex") * c.i("PageSize"); // RowNum is 1-based over the whole list
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Notice n : Replies.page(list, c.i("PageIndex"), c.i("PageSize")))
			rows.add(Replies.row("Notice_Id", n.id, "Status", n.read.contains(userId) ? "1" : "0",
					"NoticeTitle", n.title, "Description", n.content, "CreateTime", Replies.time(n.created),
					"UserName", find(users, n.sender).name, "RowNum", ++rowNum,
					"IsReply", n.replies.containsKey(userId) ? "1" : "0", "ReplyContent", n.replies.get(userId)));
		return Replies.dataSet(rows);
	}

	public String ReplyNotice(Call c) {
		Notice n = find(notices, c.i("PostID"));
		if (n == null || !n.to.contains(c.i("UserID")))
			return "0";
		n.replies.put(c.i("UserID"), c.s("ReplyContent"));
		n.read.add(c.i("UserID"));
		return "1";
	}

	public String ReadingNotice(Call c) {
		Notice n = find(notices, c.i("PostID"));
		if (n == null || !n.to.contains(c.i("UserID")))
			return "0";
		n.read.add(c.i("UserID"));
		return "1";
	}

	public String NotReadNotice(Call c) {
		int count = 0;
		for (Notice n : notices)
			if (n.to.contains(c.i("userId")) && !n.read.contains(c.i("userId")))
				count++;
		return String.valueOf(count);
	}

	// ---- expenses and reimbursements ----

	/** jsonData {AccountId, UserId, UserName, TotalMoney, UsagePurpose, UsageDate, UsageType}; a new claim waits (2). */
	public String ExpenseApply_Add(Call c) {
		try {
			JSONObject j = c.json();
			Expense e = new Expense();
			e.userId = j.getInt("UserId");
			e.userName = j.getString("UserName");
			e.total = Double.parseDouble(j.getString("TotalMoney").trim());
			e.purpose = j.getString("UsagePurpose");
			e.usage = Replies.appDate(j.getString("UsageDate"));
			e.usageType = j.getInt("UsageType");
			j.getInt("AccountId");
			if (find(users, e.userId) == null)
				return "false";
			e.id = expenses.size() + 1;
			e.status = CHECKING;
			e.applied = new Date();
			expenses.add(e);
			return "true&" + Replies.time(e.applied);
		} catch (JSONException ex) {
			return "false";
		} catch (NumberFormatException ex) {
			return "false";
		} catch (ParseException ex) {
			return "false";
		}
	}

	public String Expense_GetByUserId(Call c) {
		List<Expense> list = new ArrayList<Expense>();
		for (Expense e : Replies.newestFirst(expenses))
			if (e.userId == c.i("UserId"))
				list.add(e);
		return expenseRows(Replies.page(list, c.i("PageIndex"), c.i("PageSize")));
	}

	/** The claims of the users whose leader is UserId. */
	public String Expense_GetByDepartmentLeaderId(Call c) {
		List<Expense> list = new ArrayList<Expense>();
		for (Expense e : Replies.newestFirst(expenses))
			if (find(users, e.userId).leader == c.i("UserId"))
				list.add(e);
		return expenseRows(list);
	}

	/** ExpenseStatus 1 passes, 0 refuses. */
	public String Expense_LeaderCheck(Call c) {
		Expense e = find(expenses, c.i("ExpenseId"));
		int status = c.i("ExpenseStatus");
		if (e == null || status != 0 && status != 1)
			return "false";
		e.status = status;
		return "true";
	}

	public String PayMoney_GetByUserId(Call c) {
		List<PayMoney> list = new ArrayList<PayMoney>();
		for (PayMoney p : payMoney)
			if (p.userId == c.i("UserId"))
				list.add(p);
		Collections.sort(list, new Comparator<PayMoney>() {
			@Override
			public int compare(PayMoney a, PayMoney b) {
				return b.time.compareTo(a.time);
			}
		});
		JSONArray rows = new JSONArray();
		for (PayMoney p : Replies.page(list, c.i("PageIndex"), c.i("PageSize")))
			rows.put(p.row);
		return rows.toString();
	}

	// ---- business trips, work plans, work orders ----

	/** jsonData: a JSON array of {Reason, StartAddress, EndAddress, StartDate, EndDate}. */
	public String BusinessTrip_Add(Call c) {
		try {
			User u = find(users, c.i("userId"));
			JSONArray items = new JSONArray(c.s("jsonData"));
			if (u == null || items.length() == 0)
				return "false";
			Date now = new Date();
			List<Trip> added = new ArrayList<Trip>();
			for (int i = 0; i < items.length(); i++) {
				JSONObject j = items.getJSONObject(i);
				Trip t = new Trip();
				t.userId = u.id;
				t.userName = c.s("userName").length() > 0 ? c.s("userName") : u.name;
				t.reason = j.getString("Reason");
				t.from = j.getString("StartAddress");
				t.to = j.getString("EndAddress");
				t.start = Replies.appDate(j.getString("StartDate"));
				t.end = Replies.appDate(j.getString("EndDate"));
				t.status = CHECKING;
				t.applied = now;
				added.add(t);
			}
			trips.addAll(added);
			return "true&" + Replies.time(now);
		} catch (JSONException e) {
			return "false";
		} catch (ParseException e) {
			return "false";
		}
	}

	public String BusinessTrip_GetByUserId(Call c) {
		List<Trip> list = new ArrayList<Trip>();
		for (Trip t : Replies.newestFirst(trips))
			if (t.userId == c.i("UserId"))
				list.add(t);
		JSONArray rows = new JSONArray();
		for (Trip t : Replies.page(list, c.i("PageIndex"), c.i("PageSize")))
			rows.put(Replies.json("StartAddress", t.from, "EndAddress", t.to, "StartDate", Replies.netDate(t.start),
					"EndDate", Replies.netDate(t.end), "ApplyTime", Replies.netDate(t.applied),
					"UserName", t.userName, "Reason", t.reason, "CheckStatus", t.status));
		return rows.toString();
	}

	public String WorkPlan_Add(Call c) {
		return keep(workPlans, received(c, "AccountId", "UserId", "UserName", "PlanName", "Description"));
	}

	public String WorkBill_Add(Call c) {
		return keep(workBills, received(c, "AccountId", "UserId_Send", "UserId_Receive", "SerialNO",
				"Description", "ExecuteAddress", "StartDate", "EndDate"));
	}

	// ---- helpers ----

	/** The jsonData of a call when it is JSON with all the keys, else null. */
	private static Received received(Call c, String... keys) {
		try {
			Received r = new Received();
			r.data = c.json();
			for (String key : keys)
				if (!r.data.has(key))
					return null;
			return r;
		} catch (JSONException e) {
			return null;
		}
	}

	private static String keep(List<Received> list, Received r) {
		if (r == null)
			return "false";
		list.add(r);
		return "true";
	}

	private String signIn(Call c, String kind, int userId, int customerId, String address, double lat,
			double lng, String remark) {
		if (find(users, userId) == null || customerId > 0 && find(customers, customerId) == null)
			return "false";
		SignIn s = new SignIn();
		s.kind = kind;
		s.userId = userId;
		s.customerId = customerId;
		s.address = address;
		s.lat = lat;
		s.lng = lng;
		s.remark = remark;
		s.photo = save(c, "photo", ".jpg");
		s.recording = save(c, "record", ".mp3");
		s.created = new Date();
		signIns.add(s);
		return "true&" + Replies.time(s.created);
	}

	/** Decodes a Base64 upload and answers its URL on the service's host, or "" when none came. */
	private String save(Call c, String param, String extension) {
		if (c.s(param).length() == 0)
			return "";
		String name = (files.size() + 1) + extension;
		files.put(name, Base64.getMimeDecoder().decode(c.s(param)));
		return "http://" + c.host + "/files/" + name;
	}

	private static <T extends Item> T find(List<T> list, int id) {
		for (T item : list)
			if (item.id == id)
				return item;
		return null;
	}

	private boolean accountOf(int account) {
		for (User u : users)
			if (u.account == account)
				return true;
		return false;
	}

	/** "其他" for no customer, null for an unknown one. */
	private String customerName(int customerId) {
		if (customerId == 0)
			return "其他";
		Customer cu = find(customers, customerId);
		return cu == null ? null : cu.name;
	}

	private Map<String, Object> customerRow(Customer cu) {
		return Replies.row("CustomerName", cu.name, "CustomerID", cu.id, "UserID", cu.userId,
				"ContactPerson", cu.contact, "Phone", cu.phone, "Fax", cu.fax, "Email", cu.email,
				"CustomerAddress", cu.address, "AreaName", cu.area, "Username", find(users, cu.userId).name,
				"CustomerInfo", cu.info, "Latitude", cu.lat, "Longitude", cu.lng);
	}

	/** Tasks accepted by the user, newest first; customerId -1 = all customers. */
	private List<Task> tasksOf(int userId, int customerId) {
		List<Task> list = new ArrayList<Task>();
		for (Task t : Replies.newestFirst(tasks))
			if (t.acceptor == userId && (customerId == -1 || t.customerId == customerId))
				list.add(t);
		return list;
	}

	private static String status(Task t) {
		return t.ended ? "结束" : "进行中";
	}

	/** Reports of the user and of the users under the user, newest first. */
	private List<Report> teamReports(int userId) {
		List<Report> list = new ArrayList<Report>();
		for (Report r : Replies.newestFirst(reports))
			if (r.userId == userId || find(users, r.userId).leader == userId)
				list.add(r);
		return list;
	}

	private String reportRows(List<Report> list) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Report r : list)
			rows.add(Replies.withoutEmpty(Replies.row("ReportTitle", r.title, "CreateTime", Replies.time(r.created),
					"ReportCustomer", customerName(r.customerId), "UserName", find(users, r.userId).name,
					"ReportType", categories.get(r.type), "ReportContent", r.content,
					"Photo", r.photo, "Recording", r.recording), "Photo", "Recording"));
		return Replies.dataSet(rows);
	}

	private String expenseRows(List<Expense> list) {
		JSONArray rows = new JSONArray();
		for (Expense e : list)
			rows.put(Replies.json("ID", e.id, "TotalMoney", e.total, "ApplyDate", Replies.netDate(e.applied),
					"UsageDate", Replies.netDate(e.usage), "UserName", e.userName, "UsagePurpose", e.purpose,
					"UsageType", e.usageType, "CheckStatus", e.status));
		return rows.toString();
	}

	/** Great-circle distance in metres. */
	private static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
