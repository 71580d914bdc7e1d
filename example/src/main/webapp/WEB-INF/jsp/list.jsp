<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<%@ taglib prefix="base" uri="/base-tags" %>
<!DOCTYPE html>
<html>
<head>
<title>Dictionary</title>
<script src="${pageContext.request.contextPath}/webjars/jquery/3.7.1/jquery.min.js"></script>
<style>
	.pageImg { width: 16px; height: 16px; border: 1px solid #999; cursor: pointer; }
	#exportDiv { display: none; border: 1px solid #999; padding: 8px; margin-top: 8px; }
</style>
<script>
	function showExportDiv(id, setParam) {
		$('#' + id).show();
	}
</script>
</head>
<body>
<p>netName: <s:property value="netName" /></p>
<table border="1" id="dictTable">
	<tr><th>Id</th><th>Name</th><th>Shown</th></tr>
	<s:iterator value="rows">
		<tr><td>${ITEMID}</td><td>${ITEMNAME}</td><td><base:dictText groupId="IS_SHOW" itemId="${IS_SHOW}" /></td></tr>
	</s:iterator>
</table>

<base:pagination isExport="true" exportTableId="exportDiv" />

<div id="exportDiv">
	<form action="export.action" method="post">
		<input type="hidden" name="pageSize" value="${pageBean.pageSize}" />
		<input type="hidden" name="pageBean.currentPage" value="${pageBean.currentPage}" />
		<input type="hidden" name="pageBean.totalRows" value="${pageBean.totalRows}" />
		Format: <select name="fileFormat">
			<option>txt</option><option>csv</option><option>xls</option><option>xlsx</option>
		</select>
		Range: <label><input type="radio" name="range" value="All" checked />All</label>
		<label><input type="radio" name="range" value="Pages" />Pages</label>
		<input name="startPage" size="3" /> - <input name="endPage" size="3" />
		<label><input type="radio" name="range" value="Current" />Current</label>
		Columns: <label><input type="checkbox" name="columnNames" value="ITEMID@_@Id" checked />Id</label>
		<label><input type="checkbox" name="columnNames" value="ITEMNAME@_@Name" checked />Name</label>
		<label><input type="checkbox" name="columnNames" value="IS_SHOW@_@Shown" checked />Shown</label>
		<input type="submit" value="Export" />
	</form>
</div>

<p><a href="templateExport.action">Template export (.xls)</a></p>

<form action="save.action" method="post">
	Rename item <input name="itemId" size="6" /> to <input name="itemName" /> <input type="submit" value="Save" />
</form>
</body>
</html>
