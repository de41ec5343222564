package com.dalleria.ksbiz.servlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServlet;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The example web app (src/example/webapp) in an embedded Jetty 9.4 with JSP, on 127.0.0.1.
 * Its main is the start of the web part (README); the web tests host their jobs in it, adding servlets of their own.
 * KSBiz classes come from the JVM's class path, so a test that sets KSBiz_v2's static state sets it for the web app too.
 */
public final class ExampleWebApp {

	private ExampleWebApp() {
	}

	/** Starts the web app on the port (0: any free port); extra servlets by path. */
	public static Server start(int port, Map<String, HttpServlet> servlets) throws Exception {
		Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		// Without AnnotationConfiguration Jetty 9.4 runs no ServletContainerInitializer, and JSP
		// support depends on one. It has to come before JettyWebXmlConfiguration.
		Configuration.ClassList.setServerDefault(server).addBefore(JettyWebXmlConfiguration.class.getName(),
				AnnotationConfiguration.class.getName());
		WebAppContext ctx = new WebAppContext("src/example/webapp", "/");
		// the TLD is in META-INF of the KSBiz classes (target/classes here, the jar in a real web app)
		ctx.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/target/classes/?");
		// The directory is named by the requested port, not the bound one, so port 0 always gives
		// target/example-work/0.
		ctx.setTempDirectory(new File("target/example-work/" + port));
		servlets.forEach((path, servlet) -> ctx.addServlet(new ServletHolder(servlet), path));
		server.setHandler(ctx);
		server.start();
		return server;
	}

	public static int port(Server server) {
		// This is the connector made from the InetSocketAddress. getLocalPort gives the port
		// actually bound, which is the only way to learn it when 0 was asked, and it is valid only
		// after start.
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	/** Writes a self-signed server certificate (PEM) to the file the settings name. */
	public static void serverCert(File pem) throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair kp = kpg.generateKeyPair();
		X500Name name = new X500Name("CN=KSBiz example server,O=Dalleria,C=KR");
		long now = System.currentTimeMillis();
		// Issuer and subject are the same name, so the certificate is self-signed. The serial is
		// the current time in ms. Validity starts a minute back and lasts 365 × 86,400,000 =
		// 31,536,000,000 ms, which overflows int without the L.
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 60000L),
				new Date(now + 365L * 86400000L), name, kp.getPublic());
		// getAbsoluteFile gives a bare file name a parent, since getParentFile of "x.pem" is null.
		pem.getAbsoluteFile().getParentFile().mkdirs();
		try (JcaPEMWriter w = new JcaPEMWriter(new FileWriter(pem))) {
			w.writeObject(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
		}
	}

	/**
	 * args: [port] (8080). Settings: the file named by KSBIZ_CONF; the server certificate and the licence file it
	 * names are made here. The licence is refused (RSLicenseChecker stand-in), so the pages show -10716.
	 */
	public static void main(String[] args) throws Exception {
		Properties conf = new Properties();
		// If KSBIZ_CONF is unset, getenv gives null and FileInputStream throws
		// NullPointerException.
		try (InputStream in = new FileInputStream(System.getenv("KSBIZ_CONF"))) {
			conf.load(in);
		}
		serverCert(new File(conf.getProperty("serverCert")));
		File licence = new File(conf.getProperty("licenseFile")).getAbsoluteFile();
		licence.getParentFile().mkdirs();
		// Both files are written before the server starts, so the web app finds them.
		Files.write(licence.toPath(), "KSBiz example licence\n".getBytes(StandardCharsets.UTF_8));
		Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, Map.of());
		System.out.println("KSBiz example web app: http://127.0.0.1:" + port(server) + "/");
		// Blocks main until the server stops.
		server.join();
	}
}
