<%@ page contentType="text/html;charset=UTF-8"
    import="com.mathworks.toolbox.javabuilder.internal.MWMCR,
            com.mathworks.toolbox.javabuilder.webfigures.WebFigure,
            com.mathworks.toolbox.javabuilder.webfigures.service.ServiceMCRFactory" %>
<%@ taglib prefix="wf" uri="urn:com.mathworks.toolbox.javabuilder.webfigures" %>
<%
    // Once a session: snapshot figure 1 through the runtime's savewebfigure and keep it in the
    // session, where the WebFigure service finds it by name.
    if (session.getAttribute("figure") == null) {
        MWMCR mcr = ServiceMCRFactory.newInstance();
        try {
            session.setAttribute("figure", new WebFigure(mcr, 1));
        } finally {
            mcr.dispose();
        }
    }
%>
<!DOCTYPE html>
<html>
<head><title>WebFigure example</title></head>
<body>
<h1>WebFigure example</h1>
<wf:web-figure name="figure" scope="session" root="WebFigures" />
</body>
</html>
