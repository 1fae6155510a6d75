// Stand-in for the update server: serves a folder's files under /downloads/<name>
// on loopback, chunked, and 404 for a name it lacks.
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer
{
    public static HttpServer start(final File folder) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/downloads/", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                File file = new File(folder, exchange.getRequestURI().getPath().substring("/downloads/".length()));
                if( !file.isFile() )
                    exchange.sendResponseHeaders(404, -1);
                else
                {
                    byte[] bytes = Files.readAllBytes(file.toPath());
                    exchange.sendResponseHeaders(200, 0);
                    exchange.getResponseBody().write(bytes);
                }
                exchange.close();
            }
        });
        server.start();
        return server;
    }
}
