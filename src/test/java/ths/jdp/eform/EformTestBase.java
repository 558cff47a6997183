package ths.jdp.eform;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * The web app's own Spring configuration against the MariaDB of scripts/db.sh; requests go through
 * the DispatcherServlet by URL, as a browser sends them.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("src/main/webapp")
@ContextConfiguration("classpath:spring/eform-servlet.xml")
public abstract class EformTestBase {
	@Autowired
	protected WebApplicationContext context;

	@Autowired
	protected DataSource dataSource;

	protected MockMvc mvc;

	protected JdbcTemplate db;

	@Before
	public void setUpMvc() {
		mvc = MockMvcBuilders.webAppContextSetup(context).build();
		db = new JdbcTemplate(dataSource);
	}
}
