/*
 * Starts the automatic update once at deployment; because startup is asynchronous, deployment does
 * not wait for it.
 */
package com.dalbelor.services;

import javax.annotation.PostConstruct;
import javax.ejb.EJB;
import javax.ejb.Singleton;
import javax.ejb.Startup;

@Singleton
@Startup
public class StartupServices {

    @EJB
    private AtualizadorService atualizador;
    
    @PostConstruct
    private void startup(){
        atualizador.startup();
    }
    
}
