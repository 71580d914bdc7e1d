<%--
  Stand-in for the securityManage sign-in application (not part of this project): it puts a
  UserBean for the given user name under LOGIN_USER in the session and goes on to the list.
--%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.dalratro.base.bean.UserBean" %>
<%
	String userName = request.getParameter("userName");
	if (userName != null && userName.trim().length() > 0) {
		UserBean user = new UserBean();
		user.setUserName(userName.trim());
		user.setBelongNode("example");
		session.setAttribute("LOGIN_USER", user);
		response.sendRedirect(request.getContextPath() + "/list.action");
		return;
	}
%>
<!DOCTYPE html>
<html>
<head><title>Sign in</title></head>
<body>
<p>Not signed in, or the session has timed out.</p>
<form method="post" action="signin.jsp">
	User name: <input name="userName" /> <input type="submit" value="Sign in" />
</form>
</body>
</html>
